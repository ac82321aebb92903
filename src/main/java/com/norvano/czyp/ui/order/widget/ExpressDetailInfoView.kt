/*
 * A collapsible list of express tracking rows: collapsed, lLCollapse is only as tall as its first
 * row, and a click animates it open to its full height and back. addExpressItems fills the rows
 * and resets the measured heights. The next onMeasure then computes mContentHeight and startHeight
 * once and pins lLCollapse to startHeight. CollapseToggleListener builds a HeightAnimation between
 * those two heights and flips expanded.
 */
package com.norvano.czyp.ui.order.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norvano.czyp.R
import com.norvano.czyp.entity.ExpressInfoResult
import kotlinx.android.synthetic.main.view_express_detail_info.view.*

class ExpressDetailInfoView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet) {
    private val collapsedCount = 1   // 收缩状态下保持显示的状态个数
    // Reset to false by addExpressItems and flipped on every click.
    private var expanded: Boolean = false
    private lateinit var animationDown: Animation
    private lateinit var animationUp: Animation
    // Zero means "not measured yet": onMeasure measures again whenever this is 0, and
    // HeightAnimation uses it as the expanded height.
    internal var mContentHeight: Int = 0
    // onMeasure adds to this value, so it must be 0 before each new measurement.
    internal var startHeight: Int = 0
    // Used as the animation duration in milliseconds.
    val ANIMATION_TIME = 200

    init {
        LayoutInflater.from(context).inflate(R.layout.view_express_detail_info, this, true)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 测量内容的总高度，并把收起时的高度赋给lLCollapse
        if (mContentHeight == 0) {
            // A height spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so lLCollapse reports its
            // full natural height.
            lLCollapse.measure(widthMeasureSpec, 0)
            mContentHeight = lLCollapse.measuredHeight
            // For example, rows measuring 60, 80 and 80 with no padding give mContentHeight 220
            // and startHeight 60. With no rows both stay 0, so measuring repeats on every pass.
            for (i in 0..lLCollapse.childCount - 1) {
                if (i < collapsedCount) {
                    lLCollapse.getChildAt(i).measure(widthMeasureSpec, 0)
                    startHeight += lLCollapse.getChildAt(i).measuredHeight
                }
            }

            // This is set before super.onMeasure so the same pass already lays the list out
            // collapsed.
            lLCollapse.layoutParams.height = startHeight
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The listener covers the whole row container, so a click anywhere in the rows toggles it.
        lLCollapse.setOnClickListener(CollapseToggleListener())
    }

    // Reads the outer startHeight on every frame and changes the height of the given view, not its
    // own bounds.
    inner class HeightAnimation(view: View, targetHeight: Int, isExpand: Boolean) : Animation() {

        private val targetView: View
        private val targetHeight: Int
        private val expanding: Boolean


        init {
            this.targetView = view
            this.targetHeight = targetHeight
            this.expanding = isExpand
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            val newHeight: Int
            if (expanding) {
                // Interpolates between startHeight and targetHeight, e.g. start 60, target 300:
                // expanding at 0.5 gives 60+240*0.5 = 180, at 1.0 gives 300; collapsing at 1.0
                // returns to 60.
                newHeight = ((targetHeight - startHeight) * interpolatedTime).toInt() + startHeight

            } else {
                newHeight = ((targetHeight - startHeight) * (1 - interpolatedTime)).toInt() + startHeight
            }
            // Setting the height and requesting layout on every frame makes the parent re-lay out
            // as the animation runs.
            targetView.layoutParams.height = newHeight
            targetView.requestLayout()
        }

        override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
            super.initialize(width, height, parentWidth, parentHeight)
        }

        /**
         * Returning true tells the animation framework that this animation changes the view's
         * bounds.
         */
        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    // A null list leaves the view unchanged. Otherwise the rows shown before are replaced and the
    // view starts collapsed, its heights measured again.
    fun addExpressItems(list: List<ExpressInfoResult>?) {
        if (list == null) return
        lLCollapse.removeAllViews()
        // Resetting both heights makes the next onMeasure measure the new rows from zero.
        mContentHeight = 0
        startHeight = 0
        expanded = false

        for (i in 0..list.size - 1) {
            val item = list[i]
            // The inflated row takes its layout params from this view, is not attached to it, and
            // is then added to lLCollapse.
            val childView = LayoutInflater.from(context).inflate(R.layout.view_express_detail_item_info, this, false)
            childView.findViewById<TextView>(R.id.tvExpressStatus).text = item.status
            childView.findViewById<TextView>(R.id.tvExpressTime).text = item.time
            lLCollapse.addView(childView)
            // Only the first row shows the arrow, and it is the one the click handler finds and
            // swaps.
            if (i == 0) {
                childView.findViewById<ImageView>(R.id.ivExpend).visibility = View.VISIBLE
            } else {
                childView.findViewById<ImageView>(R.id.ivExpend).visibility = View.GONE
            }
        }
    }

    private inner class CollapseToggleListener : View.OnClickListener {

        override fun onClick(v: View) {
            // Any running animation is cleared first. Since HeightAnimation always runs between
            // the two fixed heights, a click during an animation restarts from one end.
            this@ExpressDetailInfoView.clearAnimation()
            if (!expanded) {
                v.findViewById<ImageView>(R.id.ivExpend).setImageResource(R.mipmap.ic_up)
                animationDown = HeightAnimation(lLCollapse, mContentHeight, true) // 执行放下动画

                animationDown.duration = ANIMATION_TIME.toLong()
                this@ExpressDetailInfoView.startAnimation(animationDown)
            } else {
                v.findViewById<ImageView>(R.id.ivExpend).setImageResource(R.mipmap.ic_down)
                // Uses the same target as expanding, because the collapsing branch runs from
                // targetHeight down to startHeight.
                animationUp = HeightAnimation(lLCollapse, mContentHeight, false) // 执行收起动画

                animationUp.duration = ANIMATION_TIME.toLong()
                this@ExpressDetailInfoView.startAnimation(animationUp)

            }
            // The state flips at click time, not when the animation ends.
            expanded = !expanded // 取反
        }
    }
}
