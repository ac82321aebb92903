/*
 * Shares a Parcelable IShareable to WeChat in the way chosen by the ShareMethod extra of the
 * launching intent. A background thread picks the path: a webpage message with a thumbnail for
 * FRIEND or MOMENTS, several rendered product images sent to WeChat's timeline screen for
 * MULTI_IMAGE, or a QR dialog whose bitmap goes out as an image message for QR_CODE. Remote images
 * are downloaded to local uris by ImageDownloadTask on the shared three-thread executor. Recommend
 * shares of type 2 are first turned into a Product, which is fetched from the API if absent.
 * Failures, onStop and a SHARE broadcast all end in finishShare, which closes the loading dialog
 * and finishes the activity.
 */
package com.norvano.czyp.ui.share

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.widget.Toast
import com.norvano.czyp.App
import com.norvano.czyp.R
import com.norvano.czyp.engine.share.IMultiImgShareable
import com.norvano.czyp.engine.share.IQrShareable
import com.norvano.czyp.engine.share.IShareable
import com.norvano.czyp.engine.share.IUrlShareable
import com.norvano.czyp.engine.share.ShareMethod
import com.norvano.czyp.entity.Product
import com.norvano.czyp.entity.Recommend
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.ui.share.widget.ProductQrView
import com.norvano.czyp.util.BitmapUtils
import com.norvano.czyp.util.FileUtils
import com.norvano.czyp.util.Logger
import com.norvano.czyp.util.bindUntilDestroy
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.IOException
import java.net.URL
import java.util.concurrent.Executors

class ShareActivity : BaseActivity() {

    /**
     * Size and byte limits passed to BitmapUtils.compressWithRotation for every thumbnail built
     * here; 30720 bytes is 30 KB.
     */
    private val thumbDimension: Int = 400
    private val thumbMaxBytes: Int = 30720

    /**
     * Runs the blocking ImageDownloadTask downloads for both the webpage thumbnail and multi-image
     * paths; onDestroy shuts it down.
     */
    private val executor = Executors.newFixedThreadPool(3)

    /**
     * Lazy, so the intent is first read inside the dispatch lambda; a missing extra throws there
     * and the subscriber's error consumer ends the share.
     */
    val share: IShareable by lazy {
        intent?.getParcelableExtra<IShareable>("share") ?: throw IllegalStateException("share object is null")
    }

    /**
     * A missing extra makes the cast to the non-null ShareMethod throw.
     */
    private val shareMethod: ShareMethod by lazy {
        intent?.getSerializableExtra("share_method") as ShareMethod
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        subscribeShareMethod()
    }

    /**
     * Opening WeChat or its share screen stops this activity, and that alone ends the share.
     */
    override fun onStop() {
        super.onStop()
        finishShare()
    }

    override fun onDestroy() {
        super.onDestroy()
        executor.shutdown()
    }

    override fun registerDefaultActions() {
        registerActions(arrayOf("com.norvano.czyp.SHARE"))
    }

    override fun onActionReceived(context: Context?, intent: Intent) {
        super.onActionReceived(context, intent)
        when (intent.action) {
            "com.norvano.czyp.SHARE" -> {
                // Any SHARE broadcast ends the share, whatever the parsed response holds.
                val resp = SendMessageToWX.Resp()
                resp.fromBundle(intent.extras)
                finishShare()
            }
        }
    }

    /**
     * The branches download images and block on get(), so the dispatch runs on a new thread after
     * the loading dialog is shown; an exception in any branch reaches the error consumer and
     * finishes.
     */
    private fun subscribeShareMethod() {
        showLoadingDialog()
        Observable.just(shareMethod)
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribeOn(Schedulers.newThread())
                .subscribe({ method ->
                    when (method) {
                        ShareMethod.FRIEND, ShareMethod.MOMENTS -> {
                            val msg = buildWeChatMessage(share, shareMethod)
                            sendToWeChat(msg)
                        }
                        ShareMethod.MULTI_IMAGE -> shareMultiImage(share)
                        ShareMethod.QR_CODE -> shareQrCode(share)
                    }
                }, { finishShare() })
    }

    /**
     * The transaction is "url-" plus the current millis. FRIEND maps to a chat session and MOMENTS
     * to the timeline; any other method throws, which the dispatch's error consumer turns into
     * finishShare.
     */
    private fun sendToWeChat(message: WXMediaMessage) {
        val req: SendMessageToWX.Req = SendMessageToWX.Req()
        req.transaction = shareKindTag(shareMethod)
        req.message = message
        req.scene = when (shareMethod) {
            ShareMethod.FRIEND -> SendMessageToWX.Req.WXSceneSession
            ShareMethod.MOMENTS -> SendMessageToWX.Req.WXSceneTimeline
            else -> throw IllegalArgumentException("unknown method")
        }
        // false means WeChat was not handed the request, so the share ends here. This runs off the
        // main thread, so the message is shown on it.
        if (!App.wxApi.sendReq(req)) {
            runOnUiThread { Toast.makeText(this, getString(R.string.share_error), Toast.LENGTH_SHORT).show() }
            finishShare()
        }
    }

    private fun shareMultiImage(share: IShareable) {
        if (share !is IMultiImgShareable) {
            finishShare()
            return
        }

        // For a type-2 Recommend this call stops here and the method runs again with the resolved
        // Product, which then passes through the type check above.
        if (handleRecommendProduct(share, { shareMultiImage(it) })) return

        Observable.just(share)
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Blocks this io thread until every url is processed; each failed download
                    // adds Uri.EMPTY, and those entries are passed on as they are.
                    val uris = ImageDownloadTask().executeOnExecutor(executor, share.getShareMultiImageUrls()).get()
                    shareImageList(uris, share)
                }, { finishShare() })
    }

    private fun shareQrCode(share: IShareable) {
        if (share !is IQrShareable) {
            finishShare()
            return
        }

        if (handleRecommendProduct(share, { shareQrCode(it) })) return

        // The fragment has to be shown on the main thread. The loading dialog closes once the QR
        // dialog appears, and dismissing that dialog ends the share.
        runOnUiThread {
            val dialog = ShareQrDialogFragment.createFragment(share)
            dialog.shareCallback = { method, bitmap ->
                sendImageToWeChat(bitmap, method)
            }
            dialog.onDismissCallback = {
                finishShare()
            }
            dialog.show(supportFragmentManager, "qr_share")
            dismissLoadingDialog()
        }
    }

    /**
     * Each downloaded uri is drawn by ProductQrView together with the title, price and tracked url
     * into a new image uri on the computation scheduler. The results are collected into one list,
     * which an ACTION_SEND_MULTIPLE intent hands to WeChat's timeline component.
     */
    private fun shareImageList(uris: ArrayList<Uri>, multiImgShareable: IMultiImgShareable) {
        val title = multiImgShareable.getShareTitle()
        val price = multiImgShareable.getSharePrice()
        val url = appendTrackingParams(multiImgShareable.getShareUrl()).toString()

        Observable.just(uris).bindUntilDestroy(this)
                .flatMap { Observable.fromIterable(it) }
                .observeOn(Schedulers.computation())
                .flatMap { Observable.just(ProductQrView(this, null).genImageUri(title, price, url, it)) }
                .collect<ArrayList<Uri>>({ ArrayList() }, { l, uri -> l.add(uri) })
                .toObservable()
                .subscribe({
                    val intent = Intent()
                    intent.component = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI")
                    intent.action = Intent.ACTION_SEND_MULTIPLE
                    // The check is on the downloaded list; when it is empty, WeChat is never
                    // started.
                    if (uris.isEmpty()) {
                        finishShare()
                    } else {
                        intent.type = "image/*"
                        // WeChat's timeline accepts at most nine images
                        val stream = ArrayList(it.take(9))
                        intent.putExtra(Intent.EXTRA_STREAM, stream)
                        // The caption is the title and the tracked url, separated by a space.
                        intent.putExtra("Kdescription", "$title $url")
                        // This activity is then stopped, and onStop finishes it.
                        startActivity(intent)
                    }
                }, { finishShare() })
    }

    /**
     * Called from the QR dialog's shareCallback. The thumbnail is a compressed copy of the same
     * bitmap, and the transaction is "image_" plus the current millis.
     */
    private fun sendImageToWeChat(bitmap: Bitmap, method: ShareMethod) {
        val req = SendMessageToWX.Req()
        req.transaction = "image_${System.currentTimeMillis()}"
        val wxImage = WXImageObject(bitmap)
        val msg = WXMediaMessage(wxImage)
        msg.thumbData = BitmapUtils.compressWithRotation(bitmap, thumbDimension, thumbMaxBytes)
        req.message = msg
        req.scene = when (method) {
            ShareMethod.FRIEND -> SendMessageToWX.Req.WXSceneSession
            ShareMethod.MOMENTS -> SendMessageToWX.Req.WXSceneTimeline
            else -> throw IllegalArgumentException("unknown method")
        }
        if (!App.wxApi.sendReq(req)) {
            Toast.makeText(this, getString(R.string.share_error), Toast.LENGTH_SHORT).show()
            finishShare()
        }
    }

    /**
     * Returns true only for a type-2 Recommend, telling the caller to stop. The action then runs
     * at once with the stored product, or later after loadProduct succeeds; a failed load is
     * passed to ErrorHandler.handle.
     */
    private fun handleRecommendProduct(share: IShareable, action: (Product) -> Unit): Boolean {
        return if (share is Recommend && share.type == 2) {
            if (share.product == null) {
                ApiRepository.loadProduct(share.prodId)
                        .bindUntilDestroy(this)
                        .subscribe({ product ->
                            action(product)
                        }, Consumer {
                            ErrorHandler.handle(this, it)
                        })
            } else {
                action(share.product!!)
            }
            return true
        } else {
            false
        }
    }

    private fun finishShare() {
        // Posting to the main thread lets the background paths and callbacks call this directly.
        runOnUiThread {
            dismissLoadingDialog()
            finish()
        }
    }

    /**
     * Only IUrlShareable shares are accepted, and a Product's url also gets a timestamp parameter.
     * The thumbnail is downloaded and decoded for a Product, or for a type-2 Recommend that has an
     * image url; otherwise, or when that fails, it falls back to the drawable from
     * getShareImageRes.
     */
    private fun buildWeChatMessage(share: IShareable, shareMethod: ShareMethod): WXMediaMessage {
        val msg = WXMediaMessage()
        msg.title = share.getShareTitle()
        msg.description = share.getShareDescription()
        val media = when (shareMethod) {
            ShareMethod.FRIEND, ShareMethod.MOMENTS -> {
                if (share !is IUrlShareable) throw IllegalArgumentException("unknown method")
                val now = System.currentTimeMillis()
                val uriBuilder = appendTrackingParams(share.getShareUrl())
                if(share is Product) {
                    uriBuilder.appendQueryParameter("timestamp", now.toString())
                }
                WXWebpageObject(uriBuilder.toString())
            }
            else -> throw IllegalArgumentException("unknown method")
        }
        msg.mediaObject = media
        val uri = if (share is Product || (share is Recommend && share.type == 2 && share.getShareImageUrl() != null)) {
            val url = (share as IUrlShareable).getShareImageUrl()!!
            val uriTask = ImageDownloadTask().executeOnExecutor(executor, listOf(url))
            // One url always gives one entry, so a failed download yields Uri.EMPTY here and
            // decoding is skipped below.
            if (uriTask.get().isEmpty()) Uri.EMPTY else uriTask.get().first()
        } else {
            Uri.EMPTY
        }
        var thumb: Bitmap? = null
        if (uri != Uri.EMPTY) {
            // The download wrote through the content resolver, so the file is read back the same
            // way; the descriptor is closed by use.
            val descriptor = App.appContext.contentResolver.openFileDescriptor(uri, "r")
            thumb = descriptor!!.use { BitmapFactory.decodeFileDescriptor(it.fileDescriptor) }
        }
        msg.thumbData = BitmapUtils.compressWithRotation(
                thumb ?: BitmapFactory.decodeResource(App.appContext.resources, (share as IUrlShareable).getShareImageRes()),
                thumbDimension, thumbMaxBytes)
        return msg
    }

    /**
     * Adds the UTM tracking parameters for the current share method.
     */
    private fun appendTrackingParams(uri: Uri): Uri.Builder {
        // Uses the activity's shareMethod, not the share's own. For QR_CODE, a uri whose query is
        // "id=1" becomes "id=1&utm_source=app&utm_campaign=na&utm_medium=img".
        val builder = uri.buildUpon()
        builder.appendQueryParameter("utm_source", "app")
        when (shareMethod) {
            ShareMethod.FRIEND -> {
                builder.appendQueryParameter("utm_campaign", "chat")
                builder.appendQueryParameter("utm_medium", "txt")
            }
            ShareMethod.MOMENTS -> {
                builder.appendQueryParameter("utm_campaign", "quan")
                builder.appendQueryParameter("utm_medium", "txt")
            }
            ShareMethod.MULTI_IMAGE -> {
                builder.appendQueryParameter("utm_campaign", "quan")
                builder.appendQueryParameter("utm_medium", "mix")
            }
            ShareMethod.QR_CODE -> {
                builder.appendQueryParameter("utm_campaign", "na")
                builder.appendQueryParameter("utm_medium", "img")
            }
        }
        Logger.debug("share -> $builder")
        return builder
    }

    /**
     * FRIEND gives "url-" plus millis, while MULTI_IMAGE and QR_CODE would give "image-";
     * sendToWeChat only reaches this for FRIEND and MOMENTS.
     */
    private fun shareKindTag(shareMethod: ShareMethod): String {
        val type = when (shareMethod) {
            ShareMethod.MULTI_IMAGE, ShareMethod.QR_CODE -> "image"
            else -> "url"
        }
        return "$type-${System.currentTimeMillis()}"
    }

    /**
     * Downloads the given image urls into local share files and returns their uris.
     */
    class ImageDownloadTask : AsyncTask<List<String>, Void, ArrayList<Uri>>() {

        /**
         * Only the first vararg list is read. Every url adds exactly one entry, so the output size
         * equals the input size, with Uri.EMPTY marking failures.
         */
        override fun doInBackground(vararg params: List<String>?): ArrayList<Uri> {
            val uris = arrayListOf<Uri>()
            if (params.isEmpty()) return uris
            val urls = params.first() ?: return uris
            for (url in urls) {
                uris.add(downloadImage(url))
            }
            return uris
        }

        /**
         * Creates a temp jpg uri in the share folder and copies the url's stream into it through a
         * 1 KB buffer, and use closes both streams. Only IOException is caught and turned into
         * Uri.EMPTY; a null output stream gives Uri.EMPTY too.
         */
        private fun downloadImage(url: String): Uri {
            try {
                val uri = FileUtils.createTempImageUri("jpg", "share")
                val outputStream = App.appContext.contentResolver.openOutputStream(uri) ?: return Uri.EMPTY
                outputStream.use { output ->
                    BufferedInputStream(URL(url).openStream(), 1024).use { input -> input.copyTo(output) }
                }
                return uri
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return Uri.EMPTY
        }
    }
}
