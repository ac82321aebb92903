/*
 * Measures a FrameLayout so that one side follows the parent's spec and the other side is that
 * size times a ratio. Both sizes are then passed to FrameLayout as EXACTLY specs, so the children
 * are laid out inside the computed box whatever the parent's mode was.
 */
package com.norvano.czyp.ui.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norvano.czyp.R;

public class ConstraintRatioFrameLayout extends FrameLayout {
    private int ratioMode = 0;
    private float ratio = 0f;

    public ConstraintRatioFrameLayout(Context context) {
        super(context);
        loadAttributes(null);
    }

    public ConstraintRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public ConstraintRatioFrameLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        if(attrs != null) {
            applyAttributes(getContext().obtainStyledAttributes(attrs,
                    R.styleable.ConstraintRatioFrameLayout));
        }
    }

    /**
     * Recycles the array, so it must not be read afterwards. A ratio missing from the XML reads as
     * 1, giving a square. When the layout is built in code with no attributes, ratio keeps its
     * field value of 0.
     */
    private void applyAttributes(TypedArray ta) {
        ratioMode = ta.getInt(R.styleable.ConstraintRatioFrameLayout_ratioMode, 0);
        ratio = ta.getFloat(R.styleable.ConstraintRatioFrameLayout_ratio, 1f);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        // Any ratioMode other than 0 constrains the height instead. For example, mode 0 with a
        // width spec of 300px and ratio 0.5 gives a height of (int) 150.0 = 150. The cast drops
        // any fractional pixel.
        if(ratioMode == 0) { // Constrain width
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = (int)(width * ratio);
        } else { // Constrain height
            height = MeasureSpec.getSize(heightMeasureSpec);
            width = (int)(height * ratio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
