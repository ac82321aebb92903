/*
 * Reads the display height in pixels from the context's resources on each call.
 */
package com.norvano.czyp.util;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
