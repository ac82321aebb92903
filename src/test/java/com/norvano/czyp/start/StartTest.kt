/*
 * Walks the app's start against TestServer screen by screen: splash and guide, mobile and WeChat
 * login, shop status routing, opening a shop with an invitation code and payment, the home tabs,
 * and a lost session. open builds an activity from an intent, and openStarted waits for the next
 * start of a class and builds it from that captured intent. Each step therefore sees the extras
 * the previous screen passed. WeChat's side is played by calling onResp on WXEntryActivity and
 * WXPayEntryActivity directly. Tests that need a session log in through ApiRepository before
 * opening their first screen.
 */
package com.norvano.czyp.start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.norvano.czyp.App
import com.norvano.czyp.R
import com.norvano.czyp.TestServer
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.net.http.client.HttpClientManager
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.ui.SplashActivity
import com.norvano.czyp.ui.auth.CheckShopStatusActivity
import com.norvano.czyp.ui.auth.InvitationCodeActivity
import com.norvano.czyp.ui.auth.MobileLoginActivity
import com.norvano.czyp.ui.auth.OpenShopIntroActivity
import com.norvano.czyp.ui.auth.SignInActivity
import com.norvano.czyp.ui.base.widget.HomeTabWidget
import com.norvano.czyp.ui.goods.GoodsFragment
import com.norvano.czyp.ui.goods.recommend.RecommendListFragment
import com.norvano.czyp.ui.home.GuideActivity
import com.norvano.czyp.ui.home.GuideAdapter
import com.norvano.czyp.ui.home.HomeActivity
import com.norvano.czyp.ui.shop.ShopFragment
import com.norvano.czyp.util.preference.readPreference
import com.norvano.czyp.wxapi.WXEntryActivity
import com.norvano.czyp.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** One test per job of the app's start, each from its first screen as the app joins them. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Only starts the server; tests that need a session log in themselves.
        TestServer.start()
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()) = Robolectric.buildActivity(cls, intent).setup().get()
    private fun <T : Activity> openStarted(cls: Class<T>) = open(cls, started(cls, app))
    /**
     * Waits until the latest toast shows exactly this text.
     */
    private fun toast(text: String) = TestServer.waitFor { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun firstRunShowsTheSplashThenTheFourPageGuideThenSignIn() {
        val splash = open(SplashActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400))
        // At 1400 ms the splash has not yet started anything.
        assertNull(shadowOf(app).nextStartedActivity)
        // 100 ms more, 1500 ms in all, and the guide has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val guide = openStarted(GuideActivity::class.java)
        assertTrue(splash.isFinishing)

        val pager = guide.findViewById<ViewPager>(R.id.vpGuide)
        val buttons = { listOf(R.id.jump, R.id.enter).map { guide.findViewById<View>(it).visibility } }
        assertEquals(4, pager.adapter!!.count)
        // On the first page skip shows and enter is hidden; the last page, index 3, swaps them.
        assertEquals(listOf(View.VISIBLE, View.GONE), buttons())
        pager.currentItem = 3
        assertEquals(listOf(View.GONE, View.VISIBLE), buttons())
        // pages already made show the items that replace theirs
        (pager.adapter as GuideAdapter).items = listOf(R.mipmap.ic_guide_4, R.mipmap.ic_guide_3, R.mipmap.ic_guide_2, R.mipmap.ic_guide_1)
        // With page 3 current, ViewPager keeps pages 2 and 3 by its default offscreen limit of
        // one; after the reversal their items are ic_guide_2 and ic_guide_1.
        assertEquals(setOf(R.mipmap.ic_guide_2, R.mipmap.ic_guide_1), (0 until pager.childCount)
                .map { shadowOf(pager.getChildAt(it).findViewById<ImageView>(R.id.ivGuide).drawable).createdFromResId }.toSet())
        guide.findViewById<View>(R.id.enter).performClick()
        started(SignInActivity::class.java, app)
        assertTrue(guide.isFinishing)
        // Entering from the guide clears the first-run flag, so the next start skips the guide.
        assertFalse(App.preferences.readPreference(PrefKeys.isFirstRunPref))
    }

    @Test
    fun mobileSignInWaitsForBothFieldsShowsTheRefusalAndPassesTheStatusOn() {
        open(SignInActivity::class.java).findViewById<View>(R.id.mobileLogin).performClick()
        // MobileLoginActivity is opened from the intent SignInActivity started.
        val login = openStarted(MobileLoginActivity::class.java)
        val button = login.findViewById<View>(R.id.btnLogin)
        val password = login.findViewById<EditText>(R.id.loginPwd)
        assertFalse(button.isEnabled)
        login.findViewById<EditText>(R.id.loginMobile).setText(TestServer.MOBILE)
        assertFalse(button.isEnabled)
        password.setText("wrong")
        // Login is enabled only once both mobile and password hold text.
        assertTrue(button.isEnabled)
        button.performClick()
        // A wrong password shows the refusal as a toast.
        toast("手机号或密码错误")

        password.setText(TestServer.PASSWORD)
        button.performClick()
        // getIntExtra defaults to 0, so reading 2 shows the status was passed on from the login
        // answer.
        assertEquals(2, started(CheckShopStatusActivity::class.java, app).getIntExtra("status", 0))
        assertTrue(login.isFinishing)
        assertTrue(App.preferences.readPreference(PrefKeys.isLoginPref))
    }

    @Test
    fun weChatSignInSaysWhenWeChatIsMissingAndSignsInWithTheCodeWeChatReturns() {
        val signIn = open(SignInActivity::class.java)
        signIn.findViewById<View>(R.id.llWxLogin).performClick()
        // No WeChat app is installed under Robolectric, so the login button only shows a toast.
        assertEquals(signIn.getString(R.string.no_wechat_installed), ShadowToast.getTextOfLatestToast())

        // What the WeChat app hands to <package>.wxapi.WXEntryActivity once the user agrees
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
        // The response must carry the sign-in screen's own wechatState; errCode 0 marks the user's
        // consent.
        entry.onResp(SendAuth.Resp().apply { errCode = 0; code = "wx-code"; state = signIn.wechatState })
        assertTrue(entry.isFinishing)
        assertEquals(2, started(CheckShopStatusActivity::class.java, app).getIntExtra("status", 0))
        // The WeChat login also closes the sign-in screen that started it.
        assertTrue(signIn.isFinishing)
    }

    @Test
    fun shopStatusIsAskedOfTheServerWhenNoneIsPassed() {
        // Logs in first so the server can answer the status request.
        ApiRepository.loginWithPassword(TestServer.MOBILE, TestServer.PASSWORD).blockingFirst()
        // Opened without a "status" extra, so the screen asks the server.
        val check = open(CheckShopStatusActivity::class.java)
        val home = started(HomeActivity::class.java, app)
        // Compared exactly, so home must start with these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags)
        assertTrue(check.isFinishing)
    }

    @Test
    fun openingAShopChecksTheCodeShowsTheInviterAndGoesHomeOncePaid() {
        // the seed account without a shop; no other test opens one for it
        assertEquals(1, ApiRepository.loginWithPassword("13900139000", "654321").blockingFirst().status)
        val codeScreen = open(InvitationCodeActivity::class.java)
        val code = codeScreen.findViewById<EditText>(R.id.etInvitationCode)
        // An unknown invitation code is refused with a toast, and the screen stays.
        code.setText("000000")
        codeScreen.findViewById<View>(R.id.tvNext).performClick()
        toast("邀请码不存在，请确认后重新输入")
        code.setText("666888")
        codeScreen.findViewById<View>(R.id.tvNext).performClick()

        val intro = openStarted(OpenShopIntroActivity::class.java)
        assertEquals("邀请人：王掌柜的优品小店", intro.findViewById<TextView>(R.id.tvInviteeName).text.toString())
        assertTrue(intro.findViewById<TextView>(R.id.openShopPrice).text.endsWith("299"))
        intro.findViewById<View>(R.id.openShop).performClick()
        // Waits until the server reports status 2 after the open-shop request.
        TestServer.waitFor { ApiRepository.loadShopStatus().blockingFirst() == 2 }
        // Gives late callbacks time to arrive and reach the main looper before checking that the
        // intro stays open.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(intro.isFinishing) // the order went to WeChat, which is not here: unpaid

        // WeChat's answer for a paid order, as the SDK hands it to <package>.wxapi.WXPayEntryActivity
        Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get().onResp(PayResp().apply { errCode = 0 })
        assertEquals(intro.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast())
        started(HomeActivity::class.java, app)
        assertTrue(intro.isFinishing)
    }

    @Test
    fun homeHasTheGoodsAndShopTabsWithATabBar() {
        ApiRepository.loginWithPassword(TestServer.MOBILE, TestServer.PASSWORD).blockingFirst()
        val categories = ApiRepository.loadCategories().blockingFirst()
        val home = open(HomeActivity::class.java)
        // Keeps only the two tab fragments, in the order the manager holds them.
        val pages = home.supportFragmentManager.fragments.filter { it is GoodsFragment || it is ShopFragment }
        assertEquals(listOf(GoodsFragment::class, ShopFragment::class), pages.map { it::class })

        // the Goods tab fills its own pager (two fixed tabs, then the categories) from the server, each
        // page once (a throw in its first commit once left the pager's transaction to be run again)
        val goods = pages[0] as GoodsFragment
        val goodsPager = goods.view!!.findViewById<ViewPager>(R.id.goodsListContainer)
        TestServer.waitFor { goodsPager.adapter != null }
        // Two fixed pages plus one per category; 5 categories would make 7 pages.
        assertEquals(2 + categories.size, goodsPager.adapter!!.count)
        // Exactly one recommend list shows each page was added only once.
        assertEquals(1, goods.childFragmentManager.fragments.count { it is RecommendListFragment })

        val pager = home.findViewById<ViewPager>(R.id.content)
        // The tab bar is found as a sibling of the content pager within its parent.
        val bar = (pager.parent as ViewGroup).run { (0 until childCount).map(::getChildAt) }.filterIsInstance<HomeTabWidget>().single()
        assertEquals(listOf(true, false), (0..1).map { bar.getChildAt(it).isSelected })
        // Clicking the second tab moves the pager and moves the selection to that tab.
        bar.getChildAt(1).performClick()
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(false, true), (0..1).map { bar.getChildAt(it).isSelected })
    }

    @Test
    fun anExpiredSessionSendsToSignIn() {
        ApiRepository.loginWithPassword(TestServer.MOBILE, TestServer.PASSWORD).blockingFirst()
        // Drops the session cookies, so the server treats the next call as signed out.
        HttpClientManager.getInstance().cookieStore.removeAll()
        val check = open(CheckShopStatusActivity::class.java)
        started(SignInActivity::class.java, app)
        // The 401 from the status request shows the unauthorized message and sends the user to
        // sign-in.
        assertEquals(check.getString(R.string.error_unauthorized), ShadowToast.getTextOfLatestToast())
    }
}

/** The next start of [cls] by any context, skipping others (the update prompt). */
internal fun started(cls: Class<*>, app: android.app.Application): Intent {
    // Drains the application's queue up to the first intent for cls on each pass; intents after
    // the match stay queued for later calls.
    var found: Intent? = null
    TestServer.waitFor {
        found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
        found != null
    }
    return found!!
}
