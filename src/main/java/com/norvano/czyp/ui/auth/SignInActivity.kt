/*
 * Starts a WeChat authorization request when the WeChat button is tapped, and finishes sign-in
 * when the result comes back as a broadcast. The request carries a state value that
 * handleAuthResult checks later, and a loading dialog stays up between the two steps. When the
 * result matches, its code goes to ApiRepository, the login flag is saved, and
 * CheckShopStatusActivity opens with the user's status. The mobile button opens
 * MobileLoginActivity instead.
 */
package com.norvano.czyp.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.norvano.czyp.App
import com.norvano.czyp.R
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.util.preference.putPreference
import com.norvano.czyp.util.ListUtils
import com.norvano.czyp.util.StatusBarUtils
import com.norvano.czyp.entity.User
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.trello.rxlifecycle2.android.ActivityEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_sign_in.*

class SignInActivity : BaseActivity() {

    // Sent as the request state and expected back unchanged in the result; a result carrying any
    // other state is ignored.
    val wechatState = "wechat_state"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)

        StatusBarUtils.setStatusBarStyle(this, false, false)

        llWxLogin.setOnClickListener {
            val iwxapi = App.wxApi

            // Without the WeChat app no request can be sent, so only a toast is shown and no
            // loading dialog appears.
            if (!iwxapi.isWXAppInstalled) {
                Toast.makeText(this, getString(R.string.no_wechat_installed), Toast.LENGTH_SHORT).show()
            } else {
                // Stays visible until the result broadcast arrives; the branches in
                // handleAuthResult dismiss it.
                showLoadingDialog()
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = wechatState;
                iwxapi.sendReq(req)
            }
        }

        mobileLogin.setOnClickListener {
            startActivity(Intent(this, MobileLoginActivity::class.java))
        }
    }

    override fun registerDefaultActions() {
        // Listens for the same action string that handleAuthResult checks, so the WeChat result
        // reaches this screen.
        registerActions(arrayOf("com.norvano.czyp.WEIXIN_AUTH"))
    }

    override fun onActionReceived(context: Context?, intent: Intent) {
        super.onActionReceived(context, intent)
        handleAuthResult(intent)
    }

    // Logs in with the WeChat auth code once the returned state matches the one sent
    private fun handleAuthResult(intent: Intent) {
        if (intent.action != "com.norvano.czyp.WEIXIN_AUTH") {
            dismissLoadingDialog()
            return
        }

        val bundle = intent.extras!!
        // Bundle.getInt gives 0 for a missing key, so an absent error code is treated as success.
        if (bundle.getInt("error_code") != 0) {
            dismissLoadingDialog()
            Toast.makeText(this, getString(R.string.auth_cancel), Toast.LENGTH_SHORT).show()
            return
        }

        val state = bundle.getString("state")
        if (ListUtils.isEmpty(state) || state != wechatState) {
            dismissLoadingDialog()
            return
        }

        val code = bundle.getString("code")!!
        ApiRepository
                .loginWithWechat(code)
                .compose(bindUntilEvent<User>(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<User> { user ->
                    dismissLoadingDialog()
                    preferences.putPreference(PrefKeys.getIsLoginPref(), true)

                    val shopActivity = Intent(this, CheckShopStatusActivity::class.java)
                    shopActivity.putExtra("status", user.status)
                    startActivity(shopActivity)
                    // Closed so back navigation does not return to the sign-in screen.
                    finish()
                }, Consumer<Throwable> { throwable ->
                    dismissLoadingDialog()
                    ErrorHandler.handle(this, throwable, true)
                })
    }
}
