/*
 * Draws the theme's list divider after each item of a RecyclerView and reserves matching space for
 * it. getItemOffsets adds the divider's intrinsic height below each item (VERTICAL) or its width
 * to the right (HORIZONTAL). onDraw then paints the divider inside that strip, and both steps
 * agree through shouldDrawDivider. That check skips unbound items and the last content item unless
 * drawLastDivider is set, counting footers when the list is a RecyclerViewWithHeaderAndFooter.
 */
package com.norvano.czyp.ui.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.view.View

import com.norvano.czyp.ui.base.widget.rvheader.RecyclerViewWithHeaderAndFooter

class ListDividerDecoration(context: Context, private var drawLastDivider: Boolean) : RecyclerView.ItemDecoration() {

    /**
     * Orientation codes: 0 puts dividers to the right of items and 1 puts them below items;
     * setOrientation accepts only these two values.
     */
    private var HORIZONTAL = 0
    private val VERTICAL = 1
    private val ATTRS = intArrayOf(android.R.attr.listDivider)
    private var divider: Drawable? = null
    private var orientation: Int = HORIZONTAL
    private val bounds = Rect()

    /**
     * Runs after the init block, so the theme divider is already loaded when the orientation is
     * set.
     */
    constructor(context: Context, orientation: Int, drawLastDivider: Boolean) : this(context, drawLastDivider) {
        setOrientation(orientation)
    }

    init {
        // Reads android:listDivider from the context's theme and recycles the TypedArray right
        // after; setDivider throws if the theme supplies no divider.
        val a = context.obtainStyledAttributes(ATTRS)
        this.setDivider(a.getDrawable(0))
        a.recycle()
    }

    fun setDivider(divider: Drawable?) {
        if (divider == null) {
            throw IllegalArgumentException("Drawable cannot be null.")
        }
        this.divider = divider
    }

    fun setOrientation(orientation: Int) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL")
        }
        this.orientation = orientation
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null)  {
            return
        }
        if (orientation == VERTICAL) {
            drawVertical(c, parent)
        } else {
            drawHorizontal(c, parent)
        }
    }

    @SuppressLint("NewApi")
    private fun drawVertical(canvas: Canvas, rv: RecyclerView) {
        canvas.save()
        val left: Int
        val right: Int

        // With clipToPadding, dividers stay inside the padded area; otherwise they span the full
        // width.
        if (rv.clipToPadding) {
            left = rv.paddingLeft
            right = rv.width - rv.paddingRight
            canvas.clipRect(left, rv.paddingTop, right, rv.height - rv.paddingBottom)
        } else {
            left = 0
            right = rv.width
        }
        val childCount = rv.childCount
        for (i in 0..childCount - 1) {
            val child = rv.getChildAt(i)
            val isDraw = shouldDrawDivider(rv.getChildAdapterPosition(child), rv)

            if (isDraw) {
                rv.getDecoratedBoundsWithMargins(child, bounds)
                // The bounds include the offset from getItemOffsets, so the divider fills that
                // reserved strip, shifted by the child's translation. For example, bottom 200,
                // translationY 10 and height 2 give top 208 and bottom 210.
                val bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child))
                val top = bottom - (divider?.intrinsicHeight  ?: 0)
                divider?.setBounds(left, top, right, bottom)
                divider?.draw(canvas)
            }
        }
        // Removes the clip so later drawing on the canvas is not restricted.
        canvas.restore()
    }

    @SuppressLint("NewApi")
    private fun drawHorizontal(canvas: Canvas, rv: RecyclerView) {
        canvas.save()
        val top: Int
        val bottom: Int

        if (rv.clipToPadding) {
            top = rv.paddingTop
            bottom = rv.height - rv.paddingBottom
            canvas.clipRect(rv.paddingLeft, top, rv.width - rv.paddingRight, bottom)
        } else {
            top = 0
            bottom = rv.height
        }
        val childCount = rv.childCount
        for (i in 0..childCount - 1) {
            val child = rv.getChildAt(i)
            rv.layoutManager!!.getDecoratedBoundsWithMargins(child, bounds)
            val isDraw = shouldDrawDivider(rv.getChildAdapterPosition(child), rv)
            if (isDraw) {
                // Mirrors the vertical case along x: the divider covers the rightmost
                // intrinsicWidth pixels of the decorated bounds, shifted by translationX.
                val right = bounds.right + Math.round(ViewCompat.getTranslationX(child))
                val left = right - (divider?.intrinsicWidth ?: 0)
                divider?.setBounds(left, top, right, bottom)
                divider?.draw(canvas)
            }
        }
        canvas.restore()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildAdapterPosition(view)
        if (orientation == VERTICAL) {
            // Space is reserved only where a divider will be drawn, so skipped items get a zero
            // rect.
            outRect.set(0, 0, 0, if (shouldDrawDivider(itemPosition, parent)) divider?.intrinsicHeight ?: 0 else 0)
        } else {
            outRect.set(0, 0, if (shouldDrawDivider(itemPosition, parent)) divider?.intrinsicWidth ?: 0 else 0, 0)
        }
    }

    // No divider after the last item (before any footers) unless drawLastDivider is set
    private fun shouldDrawDivider(position: Int, parent: RecyclerView): Boolean {
        var draw = false
        // Views with no adapter position get no divider.
        if (position == RecyclerView.NO_POSITION) {
        } else if (parent is RecyclerViewWithHeaderAndFooter) {
            val wrapAdapter = parent.getWrapAdapter()
            // The last content item sits before the footers: with 12 items and 1 footer, position
            // 10 is skipped.
            if (!drawLastDivider
            && position == wrapAdapter.getItemCount() - wrapAdapter.getFooterCount() - 1) {

            } else {
                // All other positions defer to the wrapper's isItemVisible.
                draw = wrapAdapter.isItemVisible(position)
            }
        } else if (!drawLastDivider && position == parent.adapter!!.itemCount - 1) {
        } else {
            draw = true
        }
        return draw
    }
}
