/*
 * Sets a window's status bar style in one call: the layout flags and a transparent color on
 * Lollipop and above, and the icon shade through setLightStatusBar on every version.
 */
package com.norvano.czyp.util

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View

object StatusBarUtils {

    /**
     * immersive lays the content out under a transparent status bar (API 21+); dark asks for dark
     * status bar icons (API 23+), for screens with a light top.
     */
    @JvmStatic
    fun setStatusBarStyle(activity: Activity, immersive: Boolean, dark: Boolean) {
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            val decorView = window.decorView
            if (immersive) {
                decorView.systemUiVisibility = decorView.systemUiVisibility or flags
                window.statusBarColor = Color.TRANSPARENT
            } else {
                // Clears only these two layout flags and leaves any other system UI flags as they
                // were.
                decorView.systemUiVisibility = decorView.systemUiVisibility and flags.inv()
            }
        }
        window.setLightStatusBar(dark)
    }
}
