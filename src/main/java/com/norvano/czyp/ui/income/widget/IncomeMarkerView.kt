package com.norvano.czyp.ui.income.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.norvano.czyp.R
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

/**
 * Shows the highlighted entry's value as text, positioned centred above the touched point.
 */
class IncomeMarkerView(context: Context, layoutId: Int)
    : MarkerView(context, layoutId) {

    private var viewCache: HashMap<Int, View?>? = null

    override fun refreshContent(e: Entry, highlight: Highlight) {
        (findCachedView(R.id.tvContent) as TextView).text = e.y.toString()

        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // With width 100 and height 40 the offset is (-50, -40). Width uses integer division, so
        // 101 also gives -50.
        return MPPointF((-(width / 2)).toFloat(), (-height).toFloat())
    }

    /**
     * The map is created on first use. A null lookup is stored but still counts as a miss, so it
     * is searched again on every call.
     */
    fun findCachedView(id: Int): View? {
        var cachedView = if (viewCache == null) null else viewCache!![id]
        if (cachedView == null && viewCache == null) {
            viewCache = HashMap()
        }
        if (cachedView == null) {
            cachedView = findViewById(id)
            viewCache!!.put(id, cachedView)
        }
        return cachedView
    }

}
