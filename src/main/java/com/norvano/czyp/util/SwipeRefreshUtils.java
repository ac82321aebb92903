/*
 * Reads SwipeRefreshLayout's private offsets by reflection to tell whether the refresh indicator
 * sits below its resting position.
 */
package com.norvano.czyp.util;

import android.support.v4.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

/**
 * SwipeRefreshLayout工具类
 */
public class SwipeRefreshUtils {

    //是否顶部显示中
    public static boolean isTargetOffsetBelowOriginal(SwipeRefreshLayout swipeRefreshLayout) {
        // Stays false if either field is missing or unreadable, since any Throwable is logged
        // rather than thrown. It is true only when the current top offset exceeds the original
        // one.
        boolean result = false;
        try {
            Field mCurrentTargetOffsetTop = SwipeRefreshLayout.class.getDeclaredField("mCurrentTargetOffsetTop");
            mCurrentTargetOffsetTop.setAccessible(true);
            int CurrentOffsetTop = mCurrentTargetOffsetTop.getInt(swipeRefreshLayout);
            Field mOriginalOffsetTop = SwipeRefreshLayout.class.getDeclaredField("mOriginalOffsetTop");
            mOriginalOffsetTop.setAccessible(true);
            int OriginalOffsetTop = mOriginalOffsetTop.getInt(swipeRefreshLayout);
            if (CurrentOffsetTop > OriginalOffsetTop) {
                result = true;
            }
        } catch (Throwable e) {
            Logger.error(e.getMessage(), e);
        }
        return result;
    }
}
