// Stand-in for Google's FlexboxLayout (com.google.android.flexbox): the release on Maven Central
// (3.0.0) needs androidx.core, whose resources clash with the support libraries 28 this app uses,
// and the support-library releases are not served here. It does what the share panel asks of it:
// children in rows, wrapping to a new row when one is full (flexWrap="wrap"), each row's free
// space placed by justifyContent (flex_start, center, space_between or space_around).
package com.google.android.flexbox;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norvano.czyp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Children always get plain MarginLayoutParams, so child attributes of the library such as
 * layout_flexGrow or layout_order are ignored. The flexDirection, alignItems and alignContent
 * attributes are not read either, so rows always run left to right with each child at the top of
 * its row.
 */
public class FlexboxLayout extends ViewGroup {

    public static final int FLEX_WRAP_NOWRAP = 0;
    public static final int FLEX_WRAP_WRAP = 1;

    public static final int JUSTIFY_FLEX_START = 0;
    public static final int JUSTIFY_CENTER = 2;
    public static final int JUSTIFY_SPACE_BETWEEN = 3;
    public static final int JUSTIFY_SPACE_AROUND = 4;

    private int flexWrap;
    private int justifyContent;

    /** The visible children of each row, filled by onMeasure and read by onLayout. */
    private final List<List<View>> rows = new ArrayList<>();

    public FlexboxLayout(Context context) {
        this(context, null);
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlexboxLayout);
        flexWrap = a.getInt(R.styleable.FlexboxLayout_flexWrap, FLEX_WRAP_NOWRAP);
        justifyContent = a.getInt(R.styleable.FlexboxLayout_justifyContent, JUSTIFY_FLEX_START);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        rows.clear();
        List<View> row = new ArrayList<>();
        int rowWidth = 0, rowHeight = 0, usedWidth = 0, usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Without wrap, every child stays in one row and runs past the right edge; the library
            // instead shrinks the items by their flexShrink until they fit.
            if (flexWrap == FLEX_WRAP_WRAP && !row.isEmpty() && rowWidth + w > maxWidth) {
                rows.add(row);
                usedWidth = Math.max(usedWidth, rowWidth);
                usedHeight += rowHeight;
                row = new ArrayList<>();
                rowWidth = 0;
                rowHeight = 0;
            }
            row.add(child);
            rowWidth += w;
            rowHeight = Math.max(rowHeight, h);
        }
        if (!row.isEmpty()) {
            rows.add(row);
            usedWidth = Math.max(usedWidth, rowWidth);
            usedHeight += rowHeight;
        }
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        int height = usedHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int innerWidth = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        for (List<View> row : rows) {
            int rowWidth = 0, rowHeight = 0;
            for (View child : row) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                rowWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            float free = Math.max(0, innerWidth - rowWidth);
            int n = row.size();
            float left = getPaddingLeft(), gap = 0;
            // Only these three modes move children. flex_end (1) and space_evenly (5), which the
            // library places at the end or with equal gaps, fall through to flex_start placement
            // here.
            switch (justifyContent) {
                case JUSTIFY_CENTER:
                    left += free / 2;
                    break;
                case JUSTIFY_SPACE_BETWEEN:
                    gap = n > 1 ? free / (n - 1) : 0;
                    break;
                case JUSTIFY_SPACE_AROUND:
                    gap = free / n;
                    left += gap / 2;
                    break;
            }
            for (View child : row) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int x = Math.round(left) + lp.leftMargin;
                int y = top + lp.topMargin;
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin + gap;
            }
            top += rowHeight;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
