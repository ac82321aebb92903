// Stand-in for MPAndroidChart 3.x (the library is not served here): a point, used as the marker's
// drawing offset.
package com.github.mikephil.charting.utils;

/**
 * Has no object pool, unlike the library's MPPointF.
 */
public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
