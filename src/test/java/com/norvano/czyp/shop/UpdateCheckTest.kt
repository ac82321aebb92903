/*
 * Covers the update check against TestServer: how often AppUpdateChecker asks the server, which
 * versions VersionConsumer offers, and how ApkUpdateActivity opens the download. lastCheck moves
 * the checker's last check time back by reflection so a test can place itself inside or outside
 * the waiting window. prompts drains every started intent and keeps only those for
 * ApkUpdateActivity. Setup signs in and empties the queue of started activities, so each test sees
 * only the prompts it caused.
 */
package com.norvano.czyp.shop

import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import com.norvano.czyp.TestServer
import com.norvano.czyp.entity.AppVersionInfo
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.about.AboutActivity
import com.norvano.czyp.ui.home.HomeActivity
import com.norvano.czyp.ui.version.ApkUpdateActivity
import com.norvano.czyp.ui.version.AppUpdateChecker
import com.norvano.czyp.ui.version.VersionConsumer
import com.norvano.czyp.util.AppInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun signIn() {
        TestServer.start()
        ApiRepository.loginWithPassword(TestServer.MOBILE, TestServer.PASSWORD).blockingFirst()
        // Empties the queue of started activities, so prompts sees only what the test itself
        // causes.
        shadowOf(app).clearNextStartedActivities()
    }

    /** Puts the last check [minutesAgo] back (the checker keeps it in memory for the process). */
    private fun lastCheck(minutesAgo: Long) = AppUpdateChecker::class.java.getDeclaredField("lastCheckTime").run {
        isAccessible = true
        // A static field, hence the null receiver; minutesAgo 21 stores now minus 1,260,000 ms.
        setLong(null, System.currentTimeMillis() - minutesAgo * 60_000)
    }

    /**
     * Unlike started, this drains the whole queue, so intents for other screens are dropped too.
     */
    private fun prompts(): List<Intent> = generateSequence { shadowOf(app).nextStartedActivity }
            .filter { it.component?.className == ApkUpdateActivity::class.java.name }.toList()

    @Test
    fun homeOffersANewerVersionAndTheUpdateOpensItsUrl() {
        // 21 minutes puts the last check outside the 20-minute window, so opening home asks the
        // server.
        lastCheck(21)
        val latest = ApiRepository.loadAppVersion().blockingFirst()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        var prompt: Intent? = null
        TestServer.waitFor { prompt = prompts().firstOrNull(); prompt != null }

        // Builds the update screen from the prompt intent home started, so it gets the version
        // extras.
        val update = Robolectric.buildActivity(ApkUpdateActivity::class.java, prompt).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val view = shadowOf(update).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // Confirming opens the server's download URL with ACTION_VIEW and closes the update
        // screen.
        assertEquals(latest.url, view.dataString)
        assertTrue(update.isFinishing)
    }

    @Test
    fun onlyAnEnabledVersionAboveTheAppsCodeIsOffered() {
        val code = AppInfo.versionCode(app)
        VersionConsumer.accept(AppVersionInfo(code = code, name = "same", enabled = true))
        VersionConsumer.accept(AppVersionInfo(code = code + 1, name = "off", enabled = false))
        VersionConsumer.accept(AppVersionInfo(code = code + 1, name = "new", enabled = true))
        // The same code and a disabled newer version start nothing; only the enabled newer one
        // starts a prompt, checked through its "name" extra.
        assertEquals(listOf("new"), prompts().map { it.getStringExtra("name") })
    }

    @Test
    fun theServerIsAskedAtMostOnceIn20Minutes() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        lastCheck(19)
        // 19 minutes is inside the window, so this call must not ask the server.
        AppUpdateChecker.checkUpdate(activity)
        lastCheck(21)
        AppUpdateChecker.checkUpdate(activity)
        // Called right after a check that did ask, so it falls inside the window again.
        AppUpdateChecker.checkUpdate(activity)
        val offered = mutableListOf<Intent>()
        TestServer.waitFor { offered += prompts(); offered.isNotEmpty() }
        // Gives any late second answer time to arrive and reach the main looper before the final
        // count.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, (offered + prompts()).size)
    }
}
