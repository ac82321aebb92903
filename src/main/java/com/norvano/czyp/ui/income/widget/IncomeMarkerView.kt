/*
 * Popup shown at a highlighted chart point. refreshContent writes the entry's y value into
 * tvContent before the base class lays the view out again, and getOffset places the popup centred
 * above the point.
 */
package com.norvano.czyp.ui.income.widget

import android.content.Context
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import kotlinx.android.synthetic.main.view_line_marker.view.*

class IncomeMarkerView(context: Context, layoutId: Int)
    : MarkerView(context, layoutId) {

    override fun refreshContent(e: Entry, highlight: Highlight) {
        tvContent.text = e.y.toString()

        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // For example, a 120×60 view gets an offset of (-60, -60), so its bottom edge rests on the
        // point.
        return MPPointF((-(width / 2)).toFloat(), (-height).toFloat())
    }

}
