/*
 * Crops an image to the oval inscribed in the view's bounds and can draw a ring on top of it.
 * MaskedImageView calls updateMaskPath on each size change and uses the path as the alpha mask in
 * its onDraw. This class's onDraw then strokes the ring over the already-masked image. The ring's
 * width and color are read once, from XML attributes, during construction.
 */
package com.norvano.czyp.ui.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.norvano.czyp.R;

public class CircleImageView extends MaskedImageView {
    private static final int DEFAULT_BORDER_COLOR = Color.parseColor("#dcdcdc");

    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth = 0;

    public CircleImageView(Context context) {
        super(context);
        initAttributes(null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    /**
     * Runs after the superclass constructor. With null attrs, as when the view is built in code,
     * borderWidth stays 0 and no ring is ever drawn.
     */
    private void initAttributes(AttributeSet attrs) {
        int borderColor = DEFAULT_BORDER_COLOR;
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs,
                    R.styleable.CircleImageView);
            // The border width is in pixels. A width of 0 means no ring, and the paint is then left
            // unconfigured.
            borderWidth = ta.getDimensionPixelSize(R.styleable.CircleImageView_circleBorderWidth, 0);
            borderColor = ta.getColor(R.styleable.CircleImageView_circleBorderColor, DEFAULT_BORDER_COLOR);
            ta.recycle();
        }

        if (borderWidth != 0) {
            borderPaint.setAntiAlias(true);
            borderPaint.setShader(null);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
        }
    }

    @Override
    void updateMaskPath(int w, int h) {
        // The path is created on the first size change and reused after that. It is reset first so
        // the previous oval does not remain in it.
        if (maskPath == null) {
            maskPath = new Path();
        }
        maskPath.reset();
        maskPath.addOval(new RectF(0, 0, w, h), Path.Direction.CW);
        maskPath.setFillType(Path.FillType.WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (borderWidth != 0) {
            // The stroke is centred on the radius, so taking off half the border width keeps the
            // whole ring inside the view. For example, width 100 and border 4 give radius 48, and
            // the ring covers 46 to 50. The radius comes only from the width, so the ring lines up
            // with the oval mask only when the view is square.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - borderWidth / 2,
                    borderPaint);
        }
    }
}
