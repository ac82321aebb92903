package com.norvano.czyp.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * <p>Description: 窗口工具类</p>
 */
public class WindowUtils {

    /**
     * 是否全屏
     */
    public static boolean isFullScreen(Activity activity) {
        // True when the window's layout params carry FLAG_FULLSCREEN.
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * 是否透明状态栏
     */
    public static boolean isTranslucentStatus(Activity activity) {
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat, so older releases always report false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    /**
     * 是否适应状态栏
     * @param activity 当前activity
     * @return true or false
     */
    public static boolean isContentFitsSystemWindows(Activity activity) {
        // getFitsSystemWindows needs Jelly Bean; older releases and a missing content frame or
        // content view all return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
            if (parent != null) {
                // Checks the first child of the content frame, which is the view given to
                // setContentView.
                View content = parent.getChildAt(0);
                return content != null && content.getFitsSystemWindows();
            }
        }
        return false;
    }
}
