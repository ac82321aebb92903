/*
 * A TextView badge whose look follows state: each assignment reapplies background, text colour,
 * label and leading icon. SOON and OUT_ACTIVITY share orange styling with different labels.
 * IN_ACTIVITY uses red and keeps whatever text the caller set. Any other state hides the view. In
 * the layout editor it starts as SOON so the badge stays visible.
 */
package com.norvano.czyp.ui.goods.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.norvano.czyp.R
import com.norvano.czyp.entity.Product

class ProductStatusView(context: Context, attrs: AttributeSet? = null)
	: TextView(context, attrs) {
	var state = if (isInEditMode) Product.STATE_SOON else Product.STATE_NORMAL
		set(value) {
			field = value
			applyState()
		}

	init {
		// Padding is 2dp vertical and 6dp horizontal; at density 3 that gives 6px and 18px.
		val verticalPadding = (context.resources.displayMetrics.density * 2f).toInt()
		val horizontalPadding = (context.resources.displayMetrics.density * 6f).toInt()
		setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
		compoundDrawablePadding = verticalPadding
		gravity = Gravity.CENTER
		// Needed because the property initializer does not run the setter, so the initial state
		// would otherwise not be applied.
		applyState()
	}

	private fun applyState() {
		when (state) {
			Product.STATE_SOON -> {
				visibility = View.VISIBLE
				setBackgroundResource(R.color.orangeLight)
				setTextColor(ContextCompat.getColor(context, R.color.orange))
				setText(R.string.soon)
				setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_soon, 0, 0, 0)
			}
			Product.STATE_OUT_ACTIVITY -> {
				visibility = View.VISIBLE
				setBackgroundResource(R.color.orangeLight)
				setTextColor(ContextCompat.getColor(context, R.color.orange))
				setText(R.string.out_activity)
				setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_soon, 0, 0, 0)
			}
			// No text is set here, so callers set the label after assigning the state.
			Product.STATE_IN_ACTIVITY -> {
				visibility = View.VISIBLE
				setBackgroundResource(R.color.redLight)
				setTextColor(ContextCompat.getColor(context, R.color.red))
				setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_activity, 0, 0, 0)
			}
			else -> {
				visibility = View.GONE
			}
		}
	}
}
