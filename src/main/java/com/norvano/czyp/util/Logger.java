/*
 * Thin wrappers over android.util.Log at debug, info and error levels, all under one tag so the
 * app's lines can be filtered together.
 */
package com.norvano.czyp.util;

import android.util.Log;

/**
 * The app's log, for Java and Kotlin alike.
 */
public class Logger {
    private static final String TAG = "czyp";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(String message, Throwable throwable) {
        Log.i(TAG, message, throwable);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
