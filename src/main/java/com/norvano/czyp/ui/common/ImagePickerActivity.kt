/*
 * Runs one pick-and-crop flow and returns the cropped image file to whoever started it. The
 * launching Intent's action decides the start: the camera, the Matisse gallery, or a dialog that
 * lets the user choose. The camera writes into one temp file under the external cache, and the
 * crop app writes into a second one. Both are wrapped as PickImageFile so other apps get a Uri
 * they can use. onActivityResult chains the steps: a pick or photo result starts the crop, and the
 * crop result sets RESULT_OK with the crop file's Uri. Any non-OK result or failure finishes the
 * activity instead.
 */
package com.norvano.czyp.ui.common

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.webkit.MimeTypeMap
import com.norvano.czyp.R
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * 用来拍照或选择图片，然后裁剪。
 *
 * 处理不同 API 上拍照/选择图片的问题：
 * API 24 起通过 FileProvider 共享图片文件。
 * */
class ImagePickerActivity : FragmentActivity() {
    /**
     * The request codes tell the three results apart in onActivityResult, onCreate compares the
     * action strings, and startCrop reads the extra keys from the launching intent.
     */
    companion object {
        private val pickRequestCode = 1101
        private val takePhotoRequestCode = 1102
        private val cropRequestCode = 1103
        private val appPackage = "com.norvano.czyp"
        private val takePhotoAction = "$appPackage.TAKE_PHOTO"
        private val pickImageAction = "$appPackage.PICK_IMAGE"
        private val extraAspectX = "aspectX"
        private val extraAspectY = "aspectY"
        private val extraOutputX = "outputX"
        private val extraOutputY = "outputY"
    }

    /**
     * 构建启动 [ImagePickerActivity] 的 Intent
     */
    class IntentBuilder(context: Context) {
        /**
         * Every builder call changes this one Intent, and build returns that same instance rather
         * than a copy.
         */
        private val intent = Intent(context, ImagePickerActivity::class.java)

        /**
         * takePhoto and pickImage both set the action, so the last call wins. With neither call,
         * onCreate shows the choice dialog.
         */
        fun takePhoto(): IntentBuilder {
            intent.action = takePhotoAction
            return this
        }

        fun pickImage(): IntentBuilder {
            intent.action = pickImageAction
            return this
        }

        /**
         * Values of zero or less are dropped by createCropIntent. For example, aspect(1, 1) asks
         * for a square crop, while aspect(0, 1) leaves the crop free.
         */
        fun aspect(aspectX: Int, aspectY: Int): IntentBuilder {
            intent.putExtra(extraAspectX, aspectX)
            intent.putExtra(extraAspectY, aspectY)
            return this
        }

        fun build(): Intent {
            return intent
        }
    }

    inner class PickImageFile(
            val file: File,
            private val context: Context
    ) {
        val uri: Uri
            get() = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> FileProvider.getUriForFile(context, authority, file)
                else -> Uri.fromFile(file)
            }

        private val authority: String
            get() {
                return "com.norvano.czyp.pickimagefileprovider"
            }
    }

    /**
     * Set just before the camera starts and read when its result returns. Both files are kept in
     * the saved state, as the result can reach a recreated activity.
     */
    private lateinit var picFile: PickImageFile

    /**
     * This is the crop target. It is assigned in onActivityResult just before startCrop, and read
     * again when the crop result returns.
     */
    private lateinit var picFixedFile: PickImageFile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity waits for the result of the flow it started and starts none again.
        if (savedInstanceState != null) {
            (savedInstanceState.getSerializable("picFile") as File?)?.let { picFile = PickImageFile(it, this) }
            (savedInstanceState.getSerializable("picFixedFile") as File?)?.let { picFixedFile = PickImageFile(it, this) }
        } else when (intent.action) {
            takePhotoAction -> startTakePhoto()
            pickImageAction -> startPickImage()
            else -> ImagePickDialogFragment().show(supportFragmentManager, "image_pick")
        }
    }

    /**
     * The isInitialized checks are needed because reading an unassigned lateinit throws. For
     * example, the gallery flow never assigns picFile.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::picFile.isInitialized) outState.putSerializable("picFile", picFile.file)
        if (::picFixedFile.isInitialized) outState.putSerializable("picFixedFile", picFixedFile.file)
    }

    /**
     * The camera writes the full-size image to picFile.uri through EXTRA_OUTPUT. If no app handles
     * the capture intent, the activity finishes.
     */
    private fun startTakePhoto() {
        // createPicFile throws IOException when external storage is not mounted; the activity then
        // finishes as cancelled.
        picFile = try {
            createPicFile("jpg")
        } catch (e: IOException) {
            finish()
            return
        }
        try {
            startActivityForResult(createCameraIntent(picFile.uri), takePhotoRequestCode)
        } catch (e: ActivityNotFoundException) {
            finish()
        }
    }

    /**
     * The gallery allows only one image, and its result comes back under pickRequestCode.
     */
    private fun startPickImage() {
        Matisse
                .from(this)
                .choose(MimeType.ofImage())
                .maxSelectable(1)
                .imageEngine(GlideEngine())
                .theme(R.style.Matisse_Zhihu)
                .forResult(pickRequestCode)
    }

    /**
     * The aspect and output extras default to -1 when the launching intent lacks them, and
     * createCropIntent then leaves them out.
     */
    private fun startCrop(uriFrom: Uri, uriTo: Uri) {
        intent.run {
            val cropIntent = createCropIntent(
                    uriFrom, uriTo,
                    intent.getIntExtra(extraAspectX, -1),
                    intent.getIntExtra(extraAspectY, -1),
                    intent.getIntExtra(extraOutputX, -1),
                    intent.getIntExtra(extraOutputY, -1)
            )
            // Each package whose activity can handle the crop intent gets write access to uriTo,
            // so it can save into the FileProvider file. Read access to uriFrom comes from the
            // flag set in createCropIntent.
            packageManager
                    .queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY)
                    .map { it.activityInfo.packageName }
                    .forEach {
                        grantUriPermission(it, uriTo, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    }
            try {
                startActivityForResult(cropIntent, cropRequestCode)
            } catch (e: ActivityNotFoundException) {
                finish()
            }
        }
    }

    /**
     * A non-OK result, such as the user backing out of the camera, finishes without calling
     * setResult, so the caller sees RESULT_CANCELED.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Activity.RESULT_OK != resultCode) {
            finish()
        } else when (requestCode) {
            pickRequestCode ->
                if (data == null) {
                    finish()
                } else {
                    // Only the first Uri is used, which matches maxSelectable(1).
                    val uriList = Matisse.obtainResult(data)
                    if (uriList.isEmpty()) {
                        finish()
                    } else {
                        // The crop file takes its extension from the source's MIME type. For
                        // example, image/png becomes "png", giving a name like tmp_image_123.png.
                        picFixedFile = createPicFile(getFileExtension(uriList.first()))
                        startCrop(uriList.first(), picFixedFile.uri)
                    }
                }
            takePhotoRequestCode -> {
                // picFile may have been restored in onCreate if the activity was recreated while
                // the camera was open.
                picFixedFile = createPicFile(getFileExtension(picFile.uri))
                startCrop(picFile.uri, picFixedFile.uri)
            }
            cropRequestCode -> setResult(Activity.RESULT_OK, Intent().apply {
                this.data = Uri.fromFile(picFixedFile.file)
            }).run { finish() }
            else -> setResult(Activity.RESULT_CANCELED).run { finish() }
        }
    }

    private fun createCameraIntent(uri: Uri): Intent {
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
    }

    private fun createCropIntent(
            uriFrom: Uri,
            uriTo: Uri,
            aspectX: Int,
            aspectY: Int,
            outputX: Int,
            outputY: Int
    ): Intent {
        // With return-data false, the crop app writes its output to uriTo through EXTRA_OUTPUT
        // instead of putting a bitmap in the result.
        return Intent("com.android.camera.action.CROP")
                .setDataAndType(uriFrom, "image/*")
                .putExtra("crop", "true")
                .also {
                    if (aspectX > 0 && aspectY > 0) {
                        it.putExtra("aspectX", aspectX)
                                .putExtra("aspectY", aspectY)
                    }
                }
                .also {
                    if (outputX > 0 && outputY > 0) {
                        it.putExtra("outputX", outputX)
                                .putExtra("outputY", outputY)
                    }
                }

                .putExtra("scale", true)
                .putExtra("scaleUpIfNeeded", true)
                .putExtra("return-data", false)
                .putExtra(MediaStore.EXTRA_OUTPUT, uriTo)
                .putExtra("noFaceDetection", true)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    /**
     * Each call creates a new empty file under externalCacheDir/image_picker. createTempFile
     * inserts a unique number between the prefix and the suffix.
     */
    @Throws(IOException::class)
    private fun createPicFile(extension: String?): PickImageFile {
        if (isSdCardMounted()) {
            val root = externalCacheDir
            val dir = File(root, "image_picker")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val file = File.createTempFile("tmp_image_", ".$extension", dir)

            return PickImageFile(file, this)
        } else {
            throw IOException("SD card not mounted")
        }
    }

    private fun isSdCardMounted(): Boolean {
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    /**
     * The type from getMimeType is mapped to an extension, and the result is null when the type is
     * unknown or missing.
     */
    private fun getFileExtension(uri: Uri?): String? {
        if (uri == null) {
            return null
        }

        return MimeTypeMap.getSingleton().getExtensionFromMimeType(getMimeType(uri))
    }

    private fun getMimeType(uri: Uri?): String? {
        if (uri == null) {
            return null
        }
        var result: String? = null
        var inputStream: InputStream? = null
        try {
            val resolver = contentResolver
            // First attempt to query mime type from content resolver.
            result = resolver.getType(uri)
            if (result != null) {
                return result
            }
            // Otherwise decode only the image bounds to read its mime type.
            inputStream = resolver.openInputStream(uri)
            // inJustDecodeBounds reads only the image header, so no bitmap is allocated.
            // outMimeType stays null if the stream cannot be decoded.
            val decodeOps = BitmapFactory.Options()
            decodeOps.inJustDecodeBounds = true
            BitmapFactory.decodeStream(inputStream, null, decodeOps)
            result = decodeOps.outMimeType
        } catch (e: IOException) {
            // Ignore this exception.
        } finally {
            // The stream is opened only when the resolver gives no type, so it may still be null
            // here.
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: Exception) {
                    // Ignore this exception.
                }

            }
        }
        return result
    }

    /**
     * This is the fallback chooser shown when the launching intent has no known action. Each row
     * calls back into the hosting ImagePickerActivity.
     */
    class ImagePickDialogFragment : DialogFragment(), DialogInterface.OnClickListener {
        private lateinit var items: Array<Item>

        // tag
        private val takePhotoTag = "take_photo"
        private val pickImageTag = "pick_image"

        /**
         * Item is a CharSequence so the array can go straight to setItems as labels. Each label
         * carries the tag that onClick reads.
         */
        private class Item(private val name: String, val tag: String) : CharSequence {
            override val length: Int
                get() = name.length

            override fun get(index: Int): Char = name[index]

            override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
                return name.subSequence(startIndex, endIndex)
            }

            override fun toString(): String = name
        }

        /**
         * The camera row is added only when the device reports a camera. Rows are therefore
         * matched by tag, because the index of "gallery" can be 0 or 1.
         */
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(activity as Context)

            items = ArrayList<Item>().apply {
                if (activity!!.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    add(Item("take photo", takePhotoTag))
                }
                add(Item("gallery", pickImageTag))
            }.toTypedArray()

            return builder.setItems(items, this).create()
        }

        /**
         * Cancelling the dialog ends the whole picker. Choosing a row dismisses the dialog but
         * keeps the activity open for the started flow.
         */
        override fun onCancel(dialog: DialogInterface) {
            super.onCancel(dialog)
            activity?.finish()
        }

        /**
         * Nothing happens if the host activity is not an ImagePickerActivity.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            (activity as? ImagePickerActivity)?.apply {
                when (items[which].tag) {
                    takePhotoTag -> startTakePhoto()
                    pickImageTag -> startPickImage()
                }
            }
        }
    }
}
