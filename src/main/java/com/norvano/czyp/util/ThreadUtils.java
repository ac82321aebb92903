/*
 * Tells whether the calling thread is running the main Looper.
 */
package com.norvano.czyp.util;

import android.os.Looper;

public class ThreadUtils {

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
