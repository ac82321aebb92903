/*
 * TextView that shows a numeric count and hides itself whenever that count is zero or negative.
 */
package com.norvano.czyp.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

class BadgeView constructor(
    context: Context, attrs: AttributeSet? = null
) : TextView(context, attrs) {

    var badge: Int = 0 /** 红点数 */
        set(value) {
            field = value

            // Values of zero or below hide the view but leave the old text in place.
            if (field <= 0) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = field.toString()
            }
        }

    init {
        visibility = View.GONE
    }
}
