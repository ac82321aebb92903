/*
 * Removes a global layout listener on any API level, choosing the method name by SDK version.
 */
package com.norvano.czyp.util;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * ViewLayout工具类
 */
public class ViewLayoutUtils extends ViewCompat {

    //删除GlobalLayoutListener
    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        final ViewTreeObserver observer = view.getViewTreeObserver();
        // Jelly Bean introduced this name; earlier releases only have
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            observer.removeOnGlobalLayoutListener(listener);
        } else {
            observer.removeGlobalOnLayoutListener(listener);
        }
    }
}
