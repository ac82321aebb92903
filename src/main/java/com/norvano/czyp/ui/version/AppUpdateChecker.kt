/*
 * Singleton that throttles update checks. checkUpdate loads the latest version info on the io
 * scheduler and delivers it on the main thread. A result goes to VersionConsumer, which may call
 * openUpdateActivity, and an error goes to an ErrorConsumer for the calling activity.
 * lastCheckTime is shared by every caller in the process.
 */
package com.norvano.czyp.ui.version

import android.content.Intent

import com.norvano.czyp.App
import com.norvano.czyp.entity.AppVersionInfo
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.android.schedulers.AndroidSchedulers

object AppUpdateChecker {

    /**
     * Milliseconds since the epoch; starting at 0 lets the first call through.
     */
    private var lastCheckTime: Long = 0

    /**
     * The public entry is never forced; only the private overload can bypass the throttle.
     */
    fun checkUpdate(activity: BaseActivity): Unit = checkUpdate(activity, false)

    private fun checkUpdate(activity: BaseActivity, forceCheck: Boolean) {
        // Unless forced, the version is checked at most once every 20 minutes
        if (forceCheck || System.currentTimeMillis() - lastCheckTime >= 20 * 60 * 1000) {
            // Stamped before the request, so a failed request still uses up the window: a check at
            // minute 0 that fails blocks calls until minute 20.
            lastCheckTime = System.currentTimeMillis();
            ApiRepository.loadAppVersion()
                    .compose(activity.bindUntilEvent<AppVersionInfo>(ActivityEvent.DESTROY))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(VersionConsumer, ErrorConsumer(activity))
        }
    }

    fun openUpdateActivity(appVersionInfo: AppVersionInfo) {
        val intent = Intent(App.appContext, ApkUpdateActivity::class.java)
        // Required because the start uses the application context rather than an activity; the
        // other two flags reuse an instance already on top instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("url", appVersionInfo.url)
        intent.putExtra("name", appVersionInfo.name)
        intent.putExtra("desc", appVersionInfo.desc)
        App.appContext.startActivity(intent)
    }

}
