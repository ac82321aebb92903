/*
 * Turns the light status bar flag on or off only on API 23 and above, and does nothing on older
 * devices.
 */
package com.norvano.czyp.util

import android.os.Build
import android.view.View
import android.view.Window

fun Window.setLightStatusBar(light: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        with(decorView) {
            val old = systemUiVisibility
            // Only that one bit is changed, and every other visibility flag in old is kept.
            systemUiVisibility =
                    if (light) {
                        old or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    } else old and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
