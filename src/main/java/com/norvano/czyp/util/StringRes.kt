/*
 * Formats a string resource through App.appContext, so it needs App.onCreate to have run first.
 */
package com.norvano.czyp.util

import android.support.annotation.StringRes
import com.norvano.czyp.App

fun getFormattedString(@StringRes resId: Int, vararg args: Any): String
        = App.appContext.getString(resId, *args)
