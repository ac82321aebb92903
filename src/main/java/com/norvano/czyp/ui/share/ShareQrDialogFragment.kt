/*
 * Base dialog for sharing a QR card, where subclasses choose the card layout in setupDialog and
 * fill it in onDialogShown. createFragment picks the subclass and stores the share object in
 * arguments, and the lazy share property reads it back. The friend and moments buttons snapshot
 * the card container into a bitmap and pass it to shareCallback. The save button first makes sure
 * storage write permission is held, requesting it under code 1001, then saves the snapshot into
 * Pictures/YouPin. QR downloads and saves run one at a time on a single-thread executor that is
 * shut down on detach.
 */
package com.norvano.czyp.ui.share

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.support.annotation.LayoutRes
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import com.norvano.czyp.App
import com.norvano.czyp.R
import com.norvano.czyp.engine.share.BitmapSaveTask
import com.norvano.czyp.engine.share.IQrShareable
import com.norvano.czyp.engine.share.OpenShopShareImpl
import com.norvano.czyp.engine.share.QrImageLoadTask
import com.norvano.czyp.engine.share.ShareMethod
import com.norvano.czyp.entity.Product
import com.norvano.czyp.entity.Recommend
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.util.concurrent.Executors

/**
 * 分享二维码（朋友｜朋友圈｜保存到相册）
 */
abstract class ShareQrDialogFragment: DialogFragment(), EasyPermissions.PermissionCallbacks {

    companion object {
        /**
         * The concrete type picks the subclass, and any other IQrShareable throws.
         */
        fun createFragment(share: IQrShareable): ShareQrDialogFragment {
            val fragment = when (share) {
                is Product -> ShareQrProductDialogFragment()
                is Recommend -> ShareQrRecommendDialogFragment()
                is OpenShopShareImpl -> ShareQrShopDialogFragment()
                else -> throw IllegalArgumentException("unknown share obj")
            }
            // Stored under "share", the key the lazy share property reads back.
            val argument = Bundle()
            argument.putParcelable("share", share)
            fragment.arguments = argument
            return fragment
        }
    }

    /**
     * Receives the chosen method and a snapshot taken at tap time; while null, the friend and
     * moments buttons do nothing.
     */
    var shareCallback: ((shareMethod: ShareMethod, bitmap: Bitmap) -> Unit)? = null
    /**
     * Invoked after every dismissal, whether by a button, a successful save or the user.
     */
    var onDismissCallback: (() -> Unit)? = null
    /**
     * Assigned in onCreateDialog; capturing or inflating content before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var container: ViewGroup

    /**
     * Unlike the bottom-sheet panel, a missing share object throws here instead of giving null.
     */
    val share: IQrShareable by lazy {
        (arguments?.getParcelable<Parcelable>("share") as IQrShareable?) ?: throw IllegalArgumentException("share obj is null")
    }

    //只使用单线程处理下载任务
    private val executor = Executors.newSingleThreadExecutor()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The wrapper layout must be set before the findViewById lookups below, which assert
        // non-null.
        dialog.setContentView(R.layout.dialog_share_qr_wrapper)

        //view container
        container = dialog.findViewById<FrameLayout>(R.id.qrContainer)!!

        //朋友　朋友圈　保存到相册
        dialog.findViewById<ImageView>(R.id.qrShareWechat)!!.setOnClickListener {
            shareCallback?.invoke(ShareMethod.FRIEND, captureContainerBitmap())
        }
        dialog.findViewById<ImageView>(R.id.qrShareMoments)!!.setOnClickListener {
            shareCallback?.invoke(ShareMethod.MOMENTS, captureContainerBitmap())
        }
        dialog.findViewById<ImageView>(R.id.qrShareSave)!!.setOnClickListener {
            // With permission the save runs at once; otherwise EasyPermissions asks, and
            // onPermissionsGranted resumes the save for code 1001.
            if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                saveBitmap()
            } else {
                //申请读写权限
                EasyPermissions.requestPermissions(this@ShareQrDialogFragment, getString(R.string.request_storage_write_permission), 1001, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }

        }
        // Content is filled only after the dialog is shown; setupDialog on the next line only
        // supplies the layout.
        dialog.setOnShowListener { onDialogShown() }
        //setup product specific content
        setupDialog(dialog)
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }

    override fun onDetach() {
        super.onDetach()
        // shutdown lets queued tasks finish but rejects new ones, so fetching or saving after
        // detach throws RejectedExecutionException.
        executor.shutdown()
    }

    /**
     * 同步获取二维码图片
     */
    protected fun fetchQrBitmap(): Bitmap? {
        // get() blocks the calling thread until the task ends; with one worker it also waits
        // behind any pending save.
        return QrImageLoadTask(this, share.getShareUrl().toString()).executeOnExecutor(executor).get()
    }

    /**
     * 截图
     */
    private fun captureContainerBitmap(): Bitmap {
        // The bitmap matches the container's laid-out size; a zero width or height, as before
        // layout, makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(container.width, container.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Draws the background first, or fills white if there is none, so transparent areas are
        // not transparent in the shared image.
        container.background?.draw(canvas) ?: canvas.drawColor(Color.WHITE)
        container.draw(canvas)
        return bitmap
    }

    private fun saveBitmap() {
        val saveDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "YouPin")
        // Queued on the same executor, so it runs after any QR download already in progress.
        SaveQrBitmapTask(this@ShareQrDialogFragment, saveDir, captureContainerBitmap()).executeOnExecutor(executor)
    }

    /**
     * 填充内容
     */
    protected fun setContentLayout(@LayoutRes layout: Int) {
        // Subclasses call this from setupDialog, after the container has been assigned.
        inflateContent(layout)
    }

    /**
     * dialog 初始化
     */
    abstract fun setupDialog(dialog: Dialog)

    /**
     * dialog展示
     */
    abstract fun onDialogShown()

    fun showProgress() {
        // The safe call ignores layouts that have no progress bar.
        dialog.findViewById<ProgressBar>(R.id.shareQrProgress)?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        dialog.findViewById<ProgressBar>(R.id.shareQrProgress)?.visibility = View.GONE
    }

    private fun inflateContent(@LayoutRes layout: Int) {
        val inflater = LayoutInflater.from(context)
        // With a non-null root and no flag, the inflated content is attached to the container.
        inflater.inflate(layout, container)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            // 1001 is the code used when the save button requests storage permission.
            1001 -> saveBitmap()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Only a permanent denial opens the settings prompt; an ordinary denial does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            val builder = AppSettingsDialog.Builder(this)
            builder.setNegativeButton(R.string.cancel)
            builder.setPositiveButton(R.string.go_to_setting)
            when (requestCode) {
                1001 -> {
                    builder.setTitle(R.string.request_storage_write_permission_denied_title)
                    builder.setRationale(R.string.request_storage_write_permission_denied_rationale_ask_again)
                }
            }
            builder.build().show()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Needs the fragment attached when built, since its context is asserted non-null.
     */
    class SaveQrBitmapTask(private val fragment: ShareQrDialogFragment, targetDir: File, bitmap: Bitmap) : BitmapSaveTask(fragment.context!!, targetDir, bitmap) {
        override fun onSaveSucceeded(file: File) {
            //通知MediaScanner跟新
            MediaScannerConnection.scanFile(getContext(), arrayOf(file.path), arrayOf(MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)), null)
            Toast.makeText(App.appContext, App.appContext.getString(R.string.save_image_success), Toast.LENGTH_SHORT).show()
            // The dialog is dismissed only on success; after a failure it stays open for another
            // try.
            fragment.dismiss()
        }

        override fun onSaveFailed() {
            Toast.makeText(App.appContext, App.appContext.getString(R.string.save_image_error), Toast.LENGTH_SHORT).show()
        }

        override fun onSaveStart() {
            fragment.showProgress()
        }

        override fun onSaveEnd() {
            fragment.hideProgress()
        }
    }
}
