/*
 * Shows the splash layout, waits 1.5 seconds, then routes to the guide, the shop-status check or
 * sign-in, based on two stored preference flags. onCreate starts the timer, and its main-thread
 * callback calls openNextScreen. Every branch finishes the splash, so it is removed from the back
 * stack.
 */
package com.norvano.czyp.ui

import android.content.Intent
import android.os.Bundle
import com.norvano.czyp.R
import com.norvano.czyp.util.preference.readPreference
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.ui.auth.CheckShopStatusActivity
import com.norvano.czyp.ui.auth.SignInActivity
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.ui.home.GuideActivity
import com.norvano.czyp.util.StatusBarUtils
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        scheduleNextScreen()
    }

    fun scheduleNextScreen() {
        StatusBarUtils.setStatusBarStyle(this, false, false)

        // Move on after 1.5 s unless the activity is destroyed first
        Observable.timer(1500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .compose(bindUntilEvent<Long>(ActivityEvent.DESTROY))
                .subscribe { openNextScreen() }

    }

    fun openNextScreen() {
        // isFirstRunPref is checked before isLoginPref, so a first run shows the guide even for a
        // signed-in user.
        if (preferences.readPreference(PrefKeys.isFirstRunPref)) {
            startActivity(Intent(this, GuideActivity::class.java))
            finish()
        } else {
            if (preferences.readPreference(PrefKeys.isLoginPref)) {
                val intent = Intent(this, CheckShopStatusActivity::class.java)
                // NO_ANIMATION is set only on the signed-in path, so the switch to the status
                // check shows no transition.
                intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                startActivity(intent)
                finish()
            } else {
                val intent = Intent(this, SignInActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
    }
}
