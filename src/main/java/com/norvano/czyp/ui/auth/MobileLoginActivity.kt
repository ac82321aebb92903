/*
 * Signs in with a mobile number and password, then hands the returned status to
 * CheckShopStatusActivity for routing. The login button is enabled only while both fields hold
 * non-blank text, and it is re-checked on every text change in either field. login repeats that
 * check before calling the server. On success the login flag is stored as true before this screen
 * closes.
 */
package com.norvano.czyp.ui.auth

import android.content.Intent
import android.os.Bundle
import com.norvano.czyp.R
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.util.bindUntilDestroy
import com.norvano.czyp.util.preference.putPreference
import com.jakewharton.rxbinding2.widget.afterTextChangeEvents
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_mobile_login.*

class MobileLoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_login)

        bindListeners()
    }


    private fun bindListeners() {
        // Called once up front so the button starts in the right state before any text event
        // arrives.
        updateLoginButton()

        loginMobile.afterTextChangeEvents()
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe({
                    updateLoginButton()
                })

        loginPwd.afterTextChangeEvents()
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe({
                    updateLoginButton()
                })

        btnLogin.setOnClickListener {
            login()
        }
    }

    private fun login() {
        val mobile = loginMobile.text.toString()
        val password = loginPwd.text.toString()
        // Blank input sends no request, matching the rule in updateLoginButton.
        if (mobile.isBlank() || password.isBlank()) return

        ApiRepository.loginWithPassword(mobile, password)
                .bindUntilDestroy(this)
                .subscribe({ user ->
                    preferences.putPreference(PrefKeys.isLoginPref, true)
                    startActivity(Intent(this, CheckShopStatusActivity::class.java).apply {
                        // The user's status becomes the "status" extra; a value of 0 makes
                        // CheckShopStatusActivity fetch the status from the server instead.
                        putExtra("status", user.status)
                    })
                    finish()
                }, {
                    ErrorHandler.handle(this, it, true)
                })
    }

    private fun updateLoginButton() {
        val mobile = loginMobile.text
        val password = loginPwd.text
        // For example, a filled mobile number with a password of " " gives false, since blank
        // includes whitespace-only text.
        btnLogin.isEnabled = !mobile.isBlank() && !password.isBlank()
    }

}
