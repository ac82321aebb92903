/*
 * RxJava success callback for the version request. It opens the update screen only when the info
 * is non-empty, is enabled, and carries a higher code than the installed versionCode.
 */
package com.norvano.czyp.ui.version

import com.norvano.czyp.App
import com.norvano.czyp.entity.AppVersionInfo
import com.norvano.czyp.util.AppInfo
import com.norvano.czyp.util.ListUtils

import io.reactivex.functions.Consumer

object VersionConsumer : Consumer<AppVersionInfo> {
    override fun accept(appVersionInfo: AppVersionInfo) {
        onVersionReceived(appVersionInfo)
    }

    fun onVersionReceived(appVersionInfo: AppVersionInfo) {
        // Example: installed 12 and server 13 with enabled true opens the screen; server 12, or
        // enabled false, does nothing.
        if (!ListUtils.isEmpty(appVersionInfo) && AppInfo.versionCode(App.appContext) < appVersionInfo.code && appVersionInfo.enabled) {
            AppUpdateChecker.openUpdateActivity(appVersionInfo)
        }
    }
}
