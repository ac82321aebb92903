/*
 * Lets the user enter an invitation code, look up the inviter, and continue to the open-shop intro
 * with the code and inviter attached. bindListeners enables the next button only for non-blank
 * input and wires the hint and re-login dialogs. checkInvitationCode runs the lookup on the IO
 * scheduler and handles the result on the main thread. Re-login clears the network session and the
 * login flag before restarting at sign-in.
 */
package com.norvano.czyp.ui.auth

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.widget.Toast
import com.norvano.czyp.R
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.entity.Invitee
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.net.http.client.HttpClientManager
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.util.GrowingTracker
import com.norvano.czyp.util.preference.putPreference
import com.jakewharton.rxbinding2.widget.afterTextChangeEvents
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_invitation_code.*

class InvitationCodeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invitation_code)

        bindListeners()


    }

    fun checkInvitationCode() {
        // The raw text is sent untrimmed; the button state only ensures it is not blank.
        val code = etInvitationCode.text.toString()
        ApiRepository.findInvitee(code)
                .compose(bindUntilEvent<Invitee>(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ invitee ->
                    if (invitee.name.isEmpty()) {
                        // A lookup that succeeds but returns an empty invitee name counts as an
                        // invalid code and keeps the user on this screen.
                        Toast.makeText(this, getString(R.string.invitation_code_error), Toast.LENGTH_SHORT).show()
                    } else {
                        // The code and invitee travel as the "invite_code" and "invite" extras,
                        // which are the keys OpenShopIntroActivity reads back.
                        val intent = Intent(this, OpenShopIntroActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("invite_code", code)
                        bundle.putParcelable("invite", invitee)
                        intent.putExtras(bundle)

                        startActivity(intent)
                        finish()
                    }
                }, {
                    ErrorHandler.handle(this, it, true)
                })
    }

    fun bindListeners() {
        // The next button follows each text change, so blank text such as only spaces disables it.
        // The subscription ends on DESTROY.
        etInvitationCode.afterTextChangeEvents()
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe { event ->
                    tvNext.isEnabled =
                            event.editable().toString().isBlank().not()
                }

        tvNext.setOnClickListener {
            checkInvitationCode()
        }

        tvCodeHint.setOnClickListener {
            showCodeHint()
        }

        reLogin.setOnClickListener {
            showReLoginDialog()
        }
    }

    private fun showCodeHint() {
        AlertDialog.Builder(this)
                .setMessage(R.string.code_hint)
                .setPositiveButton(R.string.know, DismissListener).create().show()
    }

    private fun showReLoginDialog() {
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.re_login_title))
                .setPositiveButton(R.string.common_ok, { dialog, _ ->
                    HttpClientManager.getInstance().client.dispatcher().cancelAll()
                    // This is the same teardown as the About screen's logout: pending calls are
                    // cancelled above, then cookies, the login flag and tracked shop info are
                    // cleared before sign-in replaces the whole task.
                    HttpClientManager.getInstance().cookieStore.removeAll()
                    preferences.putPreference(PrefKeys.isLoginPref, false)
                    GrowingTracker.clearShopInfo()

                    startActivity(Intent(this, SignInActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    })
                    finish()
                })
                .setNegativeButton(R.string.common_cancel, null)
                .show()
    }
}
