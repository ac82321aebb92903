/*
 * Checks the routing and error rules of the app's start without a server. SplashActivity is run
 * with each pair of stored first-run and login flags, and CheckShopStatusActivity is built with a
 * "status" extra. ErrorHandler is given HTTP and app exceptions, and the test checks which message
 * it toasts and when it starts sign-in. Each routing case reads the one start it expects from the
 * shadow application's queue.
 */
package com.norvano.czyp.start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.norvano.czyp.App
import com.norvano.czyp.R
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.error.MyException
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.ui.SplashActivity
import com.norvano.czyp.ui.auth.CheckShopStatusActivity
import com.norvano.czyp.ui.auth.InvitationCodeActivity
import com.norvano.czyp.ui.auth.SignInActivity
import com.norvano.czyp.ui.home.GuideActivity
import com.norvano.czyp.util.preference.putPreference
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response
import java.time.Duration

/** The rules the start rests on: routing by the stored flags and by the shop status, the error messages. */
@RunWith(RobolectricTestRunner::class)
class StartRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theSplashRoutesByTheFirstRunFlagFirstThenTheLoginFlag() {
        // Each triple is first-run flag, login flag and expected screen; the first run leads to
        // the guide even when the login flag is true.
        listOf(Triple(true, true, GuideActivity::class.java), Triple(false, false, SignInActivity::class.java),
                Triple(false, true, CheckShopStatusActivity::class.java)).forEach { (firstRun, login, screen) ->
            App.preferences.putPreference(PrefKeys.isFirstRunPref, firstRun)
            App.preferences.putPreference(PrefKeys.isLoginPref, login)
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            // Splash starts its next screen after a delay, so the main looper clock is moved 1500
            // ms forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
            assertEquals(screen.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun statusOneAsksForAnInvitationCodeAndAnUnknownStatusStays() {
        val status = { code: Int ->
            Robolectric.buildActivity(CheckShopStatusActivity::class.java, Intent().putExtra("status", code)).setup().get()
        }
        val invite = status(1)
        assertEquals(InvitationCodeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(invite.isFinishing)
        // Status 3 is not a routing case: nothing starts and the screen stays open.
        val pending = status(3)
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(pending.isFinishing)
    }

    @Test
    fun errorsShowTheServersMessageForA400AndTheAppsOwnOtherwise() {
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Builds a retrofit HttpException for the given code with a plain-text body.
        val http = { code: Int, body: String ->
            HttpException(Response.error<Any>(code, ResponseBody.create(MediaType.parse("text/plain"), body)))
        }
        // For a 400 the toast is the response body text itself.
        ErrorHandler.handle(screen, http(400, "库存不足"), true)
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast())
        // For a 500 the server's text is not shown; the app's common error string is.
        ErrorHandler.handle(screen, http(500, "Internal Server Error"), true)
        assertEquals(screen.getString(R.string.common_error), ShadowToast.getTextOfLatestToast())
        ErrorHandler.handle(screen, MyException("余额不足"), true)
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast())
        // Called without the third argument, this 400 adds no toast, so the count stays at the
        // three shown before.
        ErrorHandler.handle(screen, http(400, "不显示"))
        assertEquals(3, ShadowToast.shownToastCount())

        // a 401 shows its message and sends to sign-in even where the caller asked for no toast
        ErrorHandler.handle(screen, http(401, ""))
        // The 401 shows the app's unauthorized message, not the empty response body.
        assertEquals(screen.getString(R.string.error_unauthorized), ShadowToast.getTextOfLatestToast())
        assertEquals(SignInActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
