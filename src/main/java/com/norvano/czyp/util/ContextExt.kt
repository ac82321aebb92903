/*
 * Finds the Activity behind a Context, unwrapping at most one ContextWrapper level; deeper
 * wrapping or a non-activity context logs an error and returns null.
 */
package com.norvano.czyp.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

fun Context.getActivity(): Activity? {
    val activity: Activity? =
            when {
                this is Activity -> this
                this is ContextWrapper && this.baseContext is Activity -> this.baseContext as Activity
                else -> Logger.error("convert activity fail").let { null }
            }
    return activity
}
