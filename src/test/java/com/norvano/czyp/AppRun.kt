/*
 * Explores the app without a display. It starts the local API server, optionally signs in and
 * launches SplashActivity. While the main looper runs, it starts each activity the open screens
 * ask for, in turn. Once no new screen has been requested for 100 rounds, it prints the chain of
 * screens, then the visible texts of each unfinished screen and of the latest dialog still
 * showing.
 */
package com.norvano.czyp

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.ui.SplashActivity
import com.norvano.czyp.util.preference.putPreference
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Runs the app from its launcher, SplashActivity, against the API stand-in, follows the screens it
 * starts until none follows, and prints the path, the screens still open and their visible texts. Not a test (Surefire
 * skips the name): mvn -B -ntp test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false
 * -Drun.login=true signs in with the stand-in's account first (a later run, logged in).
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() {
        TestServer.start()
        if (System.getProperty("run.login") == "true") {
            ApiRepository.loginWithPassword(TestServer.MOBILE, TestServer.PASSWORD).blockingFirst()
            App.preferences.putPreference(PrefKeys.isFirstRunPref, false)
            // Both flags are stored after the login call returns, so they are in place before the
            // splash is built below.
            App.preferences.putPreference(PrefKeys.isLoginPref, true)
        }
        val screens = mutableListOf<Activity>(Robolectric.buildActivity(SplashActivity::class.java).setup().get())
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var quiet = 0
        // Ends after 100 rounds in a row with no new screen. Each round advances the looper clock
        // by 100 ms and sleeps 30 ms, so the run stops 10 s of app time and 3 s of real sleep
        // after the last start. A new screen resets the count.
        while (quiet++ < 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(30)
            val next = app.nextStartedActivity ?: continue
            // Needs an explicit component; the intent is passed on so the new screen sees its
            // extras.
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            screens += Robolectric.buildActivity(cls, next).setup().get()
            quiet = 0
        }
        println("Path: " + screens.joinToString(" -> ") { it.javaClass.simpleName })
        for (screen in screens.filter { !it.isFinishing }) {
            println("Screen: " + screen.javaClass.name)
            println("  shows: " + texts(screen.window.decorView).joinToString(" | "))
        }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("Dialog: " + texts(it.window!!.decorView).joinToString(" | "))
        }
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        // Blank texts are dropped and line breaks are flattened, so each text prints on one line.
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString().replace('\n', ' '))
        else -> emptyList()
    }
}
