/*
 * Base for image views that are clipped to a shape. Subclasses build maskPath in updateMaskPath
 * whenever the view's size changes. onDraw draws the image into an offscreen layer, then paints
 * the path with DST_IN, so only pixels under the path survive when the layer is merged back.
 */
package com.norvano.czyp.ui.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class MaskedImageView extends ImageView {
    protected Path maskPath = null;
    protected Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaskedImageView(Context context) {
        super(context);
        initPaint();
    }

    public MaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MaskedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w != oldw || h != oldh) {
            updateMaskPath(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The separate layer is needed so that DST_IN clears only this view's pixels, not what was
        // drawn beneath the view.
        int saveCount = canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 0xff,
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
        super.onDraw(canvas);
        // Until the first size change builds a path, the image is drawn unmasked.
        if (maskPath != null) {
            canvas.drawPath(maskPath, maskPaint);
        }
        canvas.restoreToCount(saveCount);
    }

    private void initPaint() {
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * The method is package-private, so subclasses must be in this package to implement it.
     */
    abstract void updateMaskPath(int w, int h);
}
