/*
 * Application entry point that, at startup, fills the companion's shared handles (context, WeChat
 * API, preferences) and then starts LeakCanary, WeChat, Umeng and GrowingIO in a fixed order.
 * Other code reads App.appContext and App.preferences through the companion, so these lateinit
 * fields work only after onCreate has run, and reading them earlier throws.
 */
package com.norvano.czyp

import android.annotation.TargetApi
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.StrictMode
import com.growingio.android.sdk.collection.Configuration
import com.growingio.android.sdk.collection.GrowingIO
import com.squareup.leakcanary.LeakCanary
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent

class App : Application() {
    companion object {
        lateinit var appContext: Context
        lateinit var wxApi: IWXAPI
        lateinit var preferences: SharedPreferences
    }

    override fun onCreate() {
        super.onCreate()
        App.appContext = this
        App.preferences = getSharedPreferences(
                "DEFAULT_PREFERENCE", Context.MODE_PRIVATE)

        initLeakCanary()
        initWeChat()
        initUmeng()
        initGrowingIO()
        // The VM policy method below is marked @TargetApi for API 18, so this check keeps it from
        // running on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            disableFileUriExposure()
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base);
        // Runs before onCreate, so App.appContext and the other companion fields are still unset
        // here; pass this directly.
        ContextAttacher.attachContext(this)
    }

    private fun initLeakCanary() {
        // The early return only leaves this method, so onCreate still goes on with the rest of the
        // setup inside LeakCanary's analyzer process.
        if (LeakCanary.isInAnalyzerProcess(this)) return
        else LeakCanary.install(this)
    }

    private fun initWeChat() {
        // The API object is created once and kept in the companion wxApi, and the same id is used
        // to create and to register it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID")
        wxApi.registerApp("YOUR_WEIXIN_APP_ID")
    }

    private fun initUmeng() {
        MobclickAgent.openActivityDurationTrack(false)
    }

    private fun initGrowingIO() {
        GrowingIO.startWithConfiguration(this, Configuration()
                .useID()
                .trackAllFragments()
                .setDisabled(false)
                .setDebugMode(false))
    }

    @TargetApi(value = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private fun disableFileUriExposure() {
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        builder.detectFileUriExposure()
    }
}
