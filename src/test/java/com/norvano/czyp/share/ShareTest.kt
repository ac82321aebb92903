/*
 * Tests sharing through the panel, the share screen and the QR dialogs, signed in by a
 * WeChat-style login before each test. The tap tests open Home or a product, tap a share button,
 * and wait for the panel tagged "share". pick then taps a label and builds the ShareActivity from
 * the intent the tap started. From there, a QR dialog tagged "qr_share" or an outgoing intent is
 * checked. The rule tests build ShareActivity directly with the same "share" and "share_method"
 * extras the panel sends. Posters are decoded with ZXing, so each QR code is compared with the
 * shareable's URL.
 */
package com.norvano.czyp.share

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.os.Parcelable
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.norvano.czyp.App
import com.norvano.czyp.R
import com.norvano.czyp.TestServer
import com.norvano.czyp.engine.share.IShareable
import com.norvano.czyp.engine.share.OpenShopShareImpl
import com.norvano.czyp.engine.share.ShareMethod
import com.norvano.czyp.entity.Recommend
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.ui.base.fragment.BaseSrlIndexPageFragment
import com.norvano.czyp.ui.goods.GoodsFragment
import com.norvano.czyp.ui.goods.detail.ProductActivity
import com.norvano.czyp.ui.home.HomeActivity
import com.norvano.czyp.ui.share.ShareActivity
import com.norvano.czyp.ui.share.ShareDialogFragment
import com.norvano.czyp.ui.share.ShareQrDialogFragment
import com.norvano.czyp.ui.share.ShareQrProductDialogFragment
import com.norvano.czyp.ui.share.ShareQrRecommendDialogFragment
import com.norvano.czyp.util.IntentFactory
import com.norvano.czyp.util.preference.putPreference
import com.norvano.czyp.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShareTest {

    @Before
    fun signIn() {
        TestServer.start()
        // External storage is marked mounted so the save test can write to the pictures directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ApiRepository.loginWithWechat("share").blockingFirst()
    }

    /** Home on the given tab; on the goods tab, the goods pager on [goodsPage] (0 today's cards, 2 the first category). */
    private fun home(tab: Int, goodsPage: Int = 0): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<ViewPager>(R.id.content).currentItem = tab
        // Only the goods tab has an inner pager, and its adapter must exist before a page can be
        // chosen.
        if (tab == 0) {
            TestServer.waitFor { home.findViewById<ViewPager>(R.id.goodsListContainer).adapter != null }
            home.findViewById<ViewPager>(R.id.goodsListContainer).currentItem = goodsPage
        }
        return home
    }

    /** The rows of the goods page in view, once loaded. */
    private fun rows(home: HomeActivity): RecyclerView {
        val goods = home.supportFragmentManager.fragments.filterIsInstance<GoodsFragment>().first()
        var list: RecyclerView? = null
        TestServer.waitFor {
            // Takes the visible page's list. The wait needs more than one child, so row indexes 0
            // and 1 exist.
            list = goods.childFragmentManager.fragments.filterIsInstance<BaseSrlIndexPageFragment<*>>()
                    .firstOrNull { it.userVisibleHint }?.recyclerView
            (list?.childCount ?: 0) > 1
        }
        return list!!
    }

    private fun panel(activity: FragmentActivity): ShareDialogFragment {
        TestServer.waitFor { activity.supportFragmentManager.findFragmentByTag("share") != null }
        return activity.supportFragmentManager.findFragmentByTag("share") as ShareDialogFragment
    }

    private fun labels(panel: ShareDialogFragment): List<String> {
        val items = panel.dialog.findViewById<FlexboxLayout>(R.id.shareItemContainer)
        // Reads the labels in the order the panel lays them out, which is the order the tests
        // expect.
        return (0 until items.childCount).map { items.getChildAt(it).findViewById<TextView>(R.id.shareLabel).text.toString() }
    }

    /** Taps the panel's item with [label] and returns the ShareActivity it starts, running. */
    private fun pick(activity: Activity, panel: ShareDialogFragment, label: String): ShareActivity {
        val items = panel.dialog.findViewById<FlexboxLayout>(R.id.shareItemContainer)
        (0 until items.childCount).map { items.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.shareLabel).text == label }.performClick()
        val started = shadowOf(activity).nextStartedActivity
        // The tap must start ShareActivity explicitly. Building it from that same intent carries
        // the panel's extras.
        assertEquals(ShareActivity::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(ShareActivity::class.java, started).setup().get()
    }

    private fun decode(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // PURE_BARCODE tells the reader that the image is only the code, so no search for its
        // position is needed.
        return MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))),
                mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    private fun text(id: Int) = App.appContext.getString(id)

    /** A ShareActivity for [share] by [method], started as the panel starts it. */
    private fun shareActivity(share: IShareable, method: ShareMethod) = Robolectric.buildActivity(ShareActivity::class.java,
            Intent(App.appContext, ShareActivity::class.java).putExtra("share", share as Parcelable).putExtra("share_method", method)).setup().get()

    private fun qrDialog(share: ShareActivity): ShareQrDialogFragment {
        // The dialog counts as ready only once its QR image has a drawable, which means the poster
        // has been built.
        TestServer.waitFor { (share.supportFragmentManager.findFragmentByTag("qr_share") as ShareQrDialogFragment?)?.dialog?.findViewById<ImageView>(R.id.shareQrShopQr)?.drawable != null }
        return share.supportFragmentManager.findFragmentByTag("qr_share") as ShareQrDialogFragment
    }

    @Test
    fun productRowOpensThePanelWithAllFourWaysAndCancelClosesIt() {
        val home = home(0, goodsPage = 2)
        rows(home).getChildAt(0).findViewById<View>(R.id.btnShare).performClick()
        val panel = panel(home)
        // A product row offers all four ways, with multi-image first.
        assertEquals(listOf(text(R.string.share_multi_image), text(R.string.share_wechat), text(R.string.share_moments), text(R.string.share_qr)), labels(panel))
        panel.dialog.findViewById<View>(R.id.shareCancel).performClick()
        // Cancel must remove the panel fragment, not just hide it.
        TestServer.waitFor { home.supportFragmentManager.findFragmentByTag("share") == null }
    }

    @Test
    fun productDetailSharedToWechatFriendShowsTheNoWechatMessageAndCloses() {
        val detail = Robolectric.buildActivity(ProductActivity::class.java, IntentFactory.productDetailIntent(101)).setup().get()
        // The product must be loaded before the promotion button can share it.
        TestServer.waitFor { detail.product != null }
        detail.findViewById<View>(R.id.promotion).performClick()
        val share = pick(detail, panel(detail), text(R.string.share_wechat))
        // The friend share finishes the screen, and share_error is the latest toast.
        TestServer.waitFor { share.isFinishing }
        assertEquals(text(R.string.share_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun recommendationCardMultiImageHandsTheProductsPostersToWechatsSendMultiple() {
        val home = home(0, goodsPage = 0)
        rows(home).getChildAt(1).findViewById<View>(R.id.btnShare).performClick() // the card of product 201
        val panel = panel(home)
        assertEquals(4, labels(panel).size)
        val share = pick(home, panel, text(R.string.share_multi_image))
        var sent: Intent? = null
        // Uses a longer limit than other waits, because every poster must be built before the send
        // intent starts.
        TestServer.waitFor(30_000) { sent = shadowOf(share).nextStartedActivity; sent != null }
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent!!.action)
        assertEquals("com.tencent.mm", sent!!.component!!.packageName)
        val product = ApiRepository.loadProduct(201).blockingFirst()
        val posters = sent!!.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        // There is one poster per multi-image URL of product 201, and each file written is
        // non-empty.
        assertEquals(product.getShareMultiImageUrls().size, posters.size)
        assertTrue(posters.all { File(it.path!!).length() > 0 })
        // The description extra starts with the product's share title followed by a space.
        assertTrue(sent!!.getStringExtra("Kdescription")!!.startsWith(product.getShareTitle() + " "))
    }

    @Test
    fun shopInviteQrPosterCarriesTheInviteUrlAndSavesToTheGallery() {
        val home = home(1)
        // A shop name means the shop data has loaded, so the invite share has what it needs.
        TestServer.waitFor { home.findViewById<TextView>(R.id.shopName).text.isNotEmpty() }
        home.findViewById<View>(R.id.entranceInvite).performClick()
        val panel = panel(home)
        // The invite offers three ways and no multi-image.
        assertEquals(listOf(text(R.string.share_wechat), text(R.string.share_moments), text(R.string.share_qr)), labels(panel))
        val share = pick(home, panel, text(R.string.share_qr))
        val qr = qrDialog(share)
        val code = qr.dialog.findViewById<ImageView>(R.id.shareQrShopQr).drawable as BitmapDrawable
        assertEquals(OpenShopShareImpl().getShareUrl().toString(), decode(code.bitmap))

        // The save needs write permission, which is granted before tapping.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        qr.dialog.findViewById<View>(R.id.qrShareSave).performClick()
        TestServer.waitFor { share.isFinishing }
        assertEquals(text(R.string.save_image_success), ShadowToast.getTextOfLatestToast())
        // A saved file must appear under the gallery's YouPin folder.
        assertTrue(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "YouPin").list()!!.isNotEmpty())
    }

    // ---- the rules the jobs rest on

    @Test
    fun shareUrlsFollowTheShopAndTheKindOfShareable() {
        // The home data is loaded first, because the expected URLs embed its info id and invite
        // code.
        val info = ApiRepository.loadHome().blockingFirst().info
        // start() returns the server's base URL, which every expected URL begins with.
        val base = TestServer.start()
        val product = ApiRepository.loadProduct(201).blockingFirst()
        assertEquals("$base/s?qr=1#/${info.id}/goods/201", product.getShareUrl().toString())
        val cards = ApiRepository.loadTodayRecommends().blockingFirst()
        val card = { type: Int -> cards.first { it.type == type } }
        assertEquals("$base/s?qr=1#/${info.id}/act/${card(Recommend.TYPE_DISCOUNT).actId}", card(Recommend.TYPE_DISCOUNT).getShareUrl().toString())
        assertEquals("$base/s?qr=1#/${info.id}/tag/${card(Recommend.TYPE_TAG).tagId}", card(Recommend.TYPE_TAG).getShareUrl().toString())
        // A product card shares the same URL as its product, and a URL card shares its own URL
        // unchanged.
        assertEquals(product.getShareUrl(), card(Recommend.TYPE_PRODUCT).getShareUrl())
        assertEquals(card(Recommend.TYPE_URL).url, card(Recommend.TYPE_URL).getShareUrl().toString())
        assertEquals("$base/b?qr=1#/invite?code=${info.invite_code}", OpenShopShareImpl().getShareUrl().toString())
    }

    @Test
    fun productAndRecommendationQrPostersDecodeToTheirShareUrls() {
        // The home data is loaded first, since share URLs embed its info id.
        ApiRepository.loadHome().blockingFirst()
        val product = ApiRepository.loadProduct(101).blockingFirst()
        val discount = ApiRepository.loadTodayRecommends().blockingFirst().first { it.type == Recommend.TYPE_DISCOUNT }
        // Each shareable is paired with the QR dialog class the share screen must choose for it.
        for ((shareable, kind) in listOf<Pair<IShareable, Class<*>>>(product to ShareQrProductDialogFragment::class.java, discount to ShareQrRecommendDialogFragment::class.java)) {
            val qr = qrDialog(shareActivity(shareable, ShareMethod.QR_CODE))
            assertEquals(kind, qr.javaClass)
            val code = qr.dialog.findViewById<ImageView>(R.id.shareQrShopQr).drawable as BitmapDrawable
            assertEquals(shareable.getShareUrl().toString(), decode(code.bitmap))
        }
    }

    @Test
    fun aShopLogoThatCannotBeFetchedGivesAPosterWithoutACodeAndHidesTheProgress() {
        ApiRepository.loadHome().blockingFirst()
        // Points the shop logo preference at a path the server has no file for.
        App.preferences.putPreference(PrefKeys.shopLogoPref, TestServer.start() + "/czyp/seed/missing.png")
        val share = shareActivity(OpenShopShareImpl(), ShareMethod.QR_CODE)
        // Waits for the dialog to show rather than for a drawable, since this poster never gets a
        // code.
        TestServer.waitFor { (share.supportFragmentManager.findFragmentByTag("qr_share") as ShareQrDialogFragment?)?.dialog?.isShowing == true }
        // Idling the main looper runs the failure handling that was posted to it.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (share.supportFragmentManager.findFragmentByTag("qr_share") as ShareQrDialogFragment).dialog
        // The drawable is present but holds no bitmap, and the progress indicator is hidden.
        assertNull((dialog.findViewById<ImageView>(R.id.shareQrShopQr).drawable as BitmapDrawable).bitmap)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.shareQrProgress).visibility)
    }

    @Test
    fun aRecommendationCardOtherThanAProductOffersNoMultiImage() {
        val home = home(0, goodsPage = 0)
        // Row 0 of today's cards is not a product card.
        rows(home).getChildAt(0).findViewById<View>(R.id.btnShare).performClick()
        assertEquals(listOf(text(R.string.share_wechat), text(R.string.share_moments), text(R.string.share_qr)), labels(panel(home)))
    }

    @Test
    fun wechatsAnswerThroughTheEntryActivityClosesTheWaitingShareScreen() {
        ApiRepository.loadHome().blockingFirst()
        val share = shareActivity(OpenShopShareImpl(), ShareMethod.QR_CODE)
        qrDialog(share)
        // WeChat answers through the SDK's own channel, as it does after a share.
        val answer = Bundle()
        // The response is packed into a bundle the way the SDK reads it, with an OK error code and
        // its token key.
        SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK }.toBundle(answer)
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(App.appContext, MMessageActV2.Args().apply {
            targetPkgName = App.appContext.packageName
            content = "weixin://sendresp"
            launchMode = 0
            bundle = answer
        })
        // The SDK channel starts the entry activity through the application, so the intent is read
        // from there.
        val entry = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, entry.component!!.className)
        // Running the entry activity lets it handle the response and close the waiting share
        // screen.
        Robolectric.buildActivity(WXEntryActivity::class.java, entry).setup()
        TestServer.waitFor { share.isFinishing }
    }
}
