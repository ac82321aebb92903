/*
 * Shows the inviter passed in from InvitationCodeActivity with a fixed opening price, and starts
 * the open-shop payment when the button is pressed. requestOpenShop asks the server to open a shop
 * for the stored invite code and hands the returned token to WxPaySender. The screen listens for
 * the action registered in registerDefaultActions; when that action arrives, it moves to home and
 * closes.
 */
package com.norvano.czyp.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norvano.czyp.R
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.entity.Invitee
import com.norvano.czyp.entity.OpenShop
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.ui.home.HomeActivity
import com.norvano.czyp.util.StatusBarUtils
import com.norvano.czyp.util.formatCurrency
import com.norvano.czyp.wxapi.WxPaySender
import com.trello.rxlifecycle2.android.ActivityEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_open_shop_intro.*

class OpenShopIntroActivity : BaseActivity() {

    // Both are set in showInvitee from the intent extras and must be assigned before
    // requestOpenShop reads inviteCode.
    lateinit var inviteCode: String
    lateinit var invitee: Invitee

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_shop_intro)
        initViews()
    }

    fun initViews() {
        StatusBarUtils.setStatusBarStyle(this, false, false)
        showInvitee()
        bindOpenShopButton()
    }

    fun showInvitee() {
        if (intent != null && intent.extras != null) {
            inviteCode = intent.getStringExtra("invite_code")!!
            invitee = intent.getParcelableExtra<Invitee>("invite")!!
        }

        openShopPrice.text = formatCurrency(29900)
        tvInviteeName.text = getString(R.string.open_shop_invitee, invitee.name)

        // The inviter's logo loads with a default placeholder and no fade animation.
        ImageLoader(this).load(invitee.logo)
                .placeholder(R.mipmap.default_shop_logo)
                .dontAnimate()
                .into(ivInviteeLogo)
    }

    fun bindOpenShopButton() {
        openShop.setOnClickListener {
            requestOpenShop()
        }
    }

    private fun requestOpenShop() {
        // The request runs on the IO scheduler, its result is handled on the main thread, and the
        // subscription ends on the activity's DESTROY event.
        ApiRepository.openShop(inviteCode)
                .compose(bindUntilEvent<OpenShop>(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ openShop ->
                    WxPaySender().sendPay(openShop.app_token)
                }, {
                    ErrorHandler.handle(this, it, true)
                })
    }

    override fun registerDefaultActions() {
        registerActions(arrayOf("com.norvano.czyp.WEIXIN_PAY"))
    }

    override fun onActionReceived(context: Context?, intent: Intent) {
        super.onActionReceived(context, intent)

        // Arrival of the payment action is treated as completion; the intent's contents are not
        // examined before going home.
        startActivity(Intent(this, HomeActivity::class.java))
        finish()
    }


}
