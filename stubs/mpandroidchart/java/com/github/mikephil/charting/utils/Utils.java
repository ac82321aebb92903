// Stand-in for MPAndroidChart 3.x (the library is not served here): Utils, for the SDK check of
// IncomeLineView.
package com.github.mikephil.charting.utils;

import android.os.Build;

/**
 * Lacks the library's convertDpToPixel, so these stubs keep sizes as given.
 */
public abstract class Utils {

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
