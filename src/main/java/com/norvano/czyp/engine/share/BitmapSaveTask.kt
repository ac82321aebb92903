/*
 * Writes a bitmap as a JPEG into a directory on a background thread and reports through four
 * abstract hooks. onSaveStart runs before the work. Afterwards onSaveEnd runs, followed by
 * onSaveSucceeded or onSaveFailed. Cancellation calls only onSaveEnd. The context is held weakly,
 * so the task does not keep it alive.
 */
package com.norvano.czyp.engine.share

import android.content.Context
import android.graphics.Bitmap
import android.os.AsyncTask
import com.norvano.czyp.util.Logger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

abstract class BitmapSaveTask(context: Context, private val destination: File, private val bitmap: Bitmap) : AsyncTask<Any?, Void?, File?>() {

    private val contextRef: WeakReference<Context?> = WeakReference<Context?>(context)

    protected fun getContext(): Context? {
        return contextRef.get()
    }

    override fun onPreExecute() {
        onSaveStart()
    }

    override fun doInBackground(vararg params: Any?): File? {
        return saveBitmapToFile(params)
    }

    override fun onPostExecute(result: File?) {
        dispatchSaveResult(result)
    }

    override fun onCancelled() {
        onSaveEnd()
    }

    protected fun saveBitmapToFile(vararg args: Any?): File? {
        var file: File?
        try {
            // The directory must already exist or be creatable; otherwise the result is null,
            // which leads to onSaveFailed.
            if (destination.isDirectory || destination.mkdirs()) {
                var fileName = "image_${System.currentTimeMillis()}.jpg"
                file = File(destination, fileName)
                // On a name clash, the name is rebuilt once from a newer timestamp.
                if (file.exists()) {
                    fileName = "image_${System.currentTimeMillis()}.jpg"
                    file = File(destination, fileName)
                }
                FileOutputStream(file).use {
                    // Quality 60 on the 0 to 100 JPEG scale.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it)
                    it.flush()
                }
            } else {
                file = null
            }
        } catch (e: IOException) {
            Logger.error("save file error", e)
            file = null
        }

        return file
    }

    protected fun dispatchSaveResult(file: File?) {
        // onSaveEnd always runs before the success or failure hook.
        onSaveEnd()
        if (file != null) {
            onSaveSucceeded(file)
        } else {
            onSaveFailed()
        }
    }

    protected abstract fun onSaveStart()
    protected abstract fun onSaveEnd()
    protected abstract fun onSaveSucceeded(file: File)
    protected abstract fun onSaveFailed()
}
