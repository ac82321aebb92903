// Stand-in for MPAndroidChart 3.x (the library is not served here): a plain line chart. It keeps
// its LineData, draws the x axis (line, grid, labels from the axis's formatter), each data set's
// line with its fill, circles and values, and the marker at the touched entry. The y axes,
// description and legend are only switched on or off; zooming is not done. Offsets, widths and
// text sizes are taken in pixels.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class LineChart extends View {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LineData mData;
    private MarkerView mMarker;
    private Highlight mHighlight;
    private float mMinOffset = 15f;
    private float mExtraLeftOffset, mExtraRightOffset, mExtraBottomOffset;
    private boolean mDrawGridBackground = false;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true, mScaleYEnabled = true;
    private boolean mPinchZoomEnabled = false;
    /** Share of the x range drawn, animated by animateX. */
    private float mPhaseX = 1f;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return mData;
    }

    /** Redraws after the data changed. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public MarkerView getMarker() {
        return mMarker;
    }

    public void setMinOffset(float minOffset) {
        mMinOffset = minOffset;
    }

    public void setExtraLeftOffset(float offset) {
        mExtraLeftOffset = offset;
    }

    public void setExtraRightOffset(float offset) {
        mExtraRightOffset = offset;
    }

    public void setExtraBottomOffset(float offset) {
        mExtraBottomOffset = offset;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    /** Draws the lines from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Highlights the given value (null clears it); the marker is drawn there. */
    public void highlightValue(Highlight highlight) {
        mHighlight = highlight;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null || mData.getEntryCount() == 0) return false;
        int action = event.getActionMasked();
        // A press, or any move while drag is enabled, highlights the x nearest the touch, and
        // nothing here clears it; the library highlights on a tap and clears the highlight when
        // the same value is tapped again.
        if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && mDragEnabled)) {
            highlightValue(closestHighlight(event.getX()));
        }
        return true;
    }

    private Highlight closestHighlight(float touchX) {
        float value = xValue(touchX);
        Highlight closest = null;
        float distance = Float.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            for (Entry e : mData.getDataSetByIndex(i).getValues()) {
                // The strict less-than keeps the earliest data set on a tie. With sets 0 and 1
                // both holding x 3, a touch near x 3 always highlights set 0, whereas the library
                // also weighs the distance to the touched y.
                if (Math.abs(e.getX() - value) < distance) {
                    distance = Math.abs(e.getX() - value);
                    closest = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return closest;
    }

    private RectF contentRect() {
        float labels = mXAxis.isEnabled() ? mXAxis.getTextSize() * 1.5f : 0f;
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        return new RectF(mMinOffset + mExtraLeftOffset,
                mMinOffset + (top ? labels : 0f),
                getWidth() - mMinOffset - mExtraRightOffset,
                getHeight() - mMinOffset - mExtraBottomOffset - (top ? 0f : labels));
    }

    private float xRange() {
        float range = mData.getXMax() - mData.getXMin();
        return range == 0f ? 1f : range;
    }

    private float xPixel(float x) {
        RectF content = contentRect();
        return content.left + (x - mData.getXMin()) / xRange() * content.width();
    }

    private float xValue(float pixel) {
        RectF content = contentRect();
        return mData.getXMin() + (pixel - content.left) / content.width() * xRange();
    }

    /** The y range has a tenth of the data's range as space above and below. */
    private float yPixel(float y) {
        RectF content = contentRect();
        // A minimum, maximum or space set on the y axes is not applied here. The library's default
        // spacing is the same tenth, so data from 20 to 70 spans 15 to 75 in both.
        float space = (mData.getYMax() - mData.getYMin()) * 0.1f;
        if (space == 0f) space = 1f;
        float min = mData.getYMin() - space, max = mData.getYMax() + space;
        return content.bottom - (y - min) / (max - min) * content.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) return;
        RectF content = contentRect();
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xFFF0F0F0);
            canvas.drawRect(content, mPaint);
        }
        if (mXAxis.isEnabled()) drawXAxis(canvas, content);
        for (LineDataSet set : mData.getDataSets()) drawDataSet(canvas, content, set);
        drawMarker(canvas);
    }

    private void drawXAxis(Canvas canvas, RectF content) {
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mXAxis.getGridColor());
        mPaint.setStrokeWidth(mXAxis.getGridLineWidth());
        mPaint.setTextSize(mXAxis.getTextSize());
        mPaint.setTextAlign(Paint.Align.CENTER);
        // One grid line and one label are drawn at every whole x from min to max, so x from 0.5 to
        // 4 gives labels 1 to 4; the library spaces labels by its label count and granularity.
        for (int x = (int) Math.ceil(mData.getXMin()); x <= mData.getXMax(); x++) {
            float px = xPixel(x);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mXAxis.getGridColor());
            canvas.drawLine(px, content.top, px, content.bottom, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mXAxis.getTextColor());
            float py = top ? content.top - mXAxis.getTextSize() * 0.5f : content.bottom + mXAxis.getTextSize() * 1.2f;
            canvas.drawText(mXAxis.getFormattedLabel(x), px, py, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mXAxis.getAxisLineColor());
        mPaint.setStrokeWidth(mXAxis.getAxisLineWidth());
        float y = top ? content.top : content.bottom;
        canvas.drawLine(content.left, y, content.right, y, mPaint);
    }

    private void drawDataSet(Canvas canvas, RectF content, LineDataSet set) {
        List<Entry> values = set.getValues();
        if (values.isEmpty()) return;
        float lastX = mData.getXMin() + mPhaseX * (mData.getXMax() - mData.getXMin());
        Path line = new Path();
        int drawn = 0;
        float endX = 0f;
        for (Entry e : values) {
            if (e.getX() > lastX) break;
            endX = xPixel(e.getX());
            if (drawn++ == 0) line.moveTo(endX, yPixel(e.getY()));
            else line.lineTo(endX, yPixel(e.getY()));
        }
        if (drawn == 0) return;
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            // The fill always closes at the bottom edge of the content area, whereas the library's
            // default fill line is zero when the data lies both above and below it.
            fill.lineTo(endX, content.bottom);
            fill.lineTo(xPixel(values.get(0).getX()), content.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int saveId = canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(saveId);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getColor());
                mPaint.setAlpha(85);
                canvas.drawPath(fill, mPaint);
                mPaint.setAlpha(255);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(set.getLineWidth());
        canvas.drawPath(line, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < drawn; i++) {
            Entry e = values.get(i);
            float px = xPixel(e.getX()), py = yPixel(e.getY());
            if (set.isDrawCirclesEnabled()) {
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(px, py, set.getCircleRadius(), mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(0xFFFFFFFF);
                    canvas.drawCircle(px, py, set.getCircleRadius() / 2f, mPaint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                mPaint.setColor(set.getColor());
                // The raw float is written, so 12 shows as 12.0; the library formats the value
                // through the data set's value formatter.
                canvas.drawText(String.valueOf(e.getY()), px, py - set.getCircleRadius() - 4f, mPaint);
            }
        }
    }

    /** As in the library, the marker is refreshed with the highlighted entry and drawn at it. */
    private void drawMarker(Canvas canvas) {
        // No highlight indicator lines are drawn at the highlighted entry, though the library's
        // line data sets draw them by default.
        if (mMarker == null || mHighlight == null) return;
        LineDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        if (set == null) return;
        for (Entry e : set.getValues()) {
            if (e.getX() == mHighlight.getX()) {
                mMarker.refreshContent(e, mHighlight);
                mMarker.draw(canvas, xPixel(e.getX()), yPixel(e.getY()));
                return;
            }
        }
    }
}
