package com.norvano.czyp.engine.share

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import com.norvano.czyp.App
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.util.preference.readPreference
import com.norvano.czyp.ui.share.ShareQrDialogFragment
import com.norvano.czyp.util.QrCodeUtils
import java.io.BufferedInputStream
import java.net.URL

/**
 * The dialog may be null, in which case progress calls are skipped.
 */
internal class QrImageLoadTask(private val dialog: ShareQrDialogFragment?, private val url: String) : AsyncTask<Void, Void, Bitmap?>() {
    override fun onPreExecute() {
        super.onPreExecute()
        dialog?.showProgress()
    }

    override fun doInBackground(vararg params: Void?): Bitmap? {
        // Downloads the shop logo from the URL stored in preferences; the stream is closed after.
        val logoBm = try {
            val logoUrl = URL(App.preferences.readPreference(PrefKeys.shopLogoPref))
            val connection = logoUrl.openStream()
            BufferedInputStream(connection, 1024).use { bis -> BitmapFactory.decodeStream(bis) }
        } catch (e: Exception) {
            null
        }
        // If the logo cannot be read or decoded, no QR code is generated and the result is null.
        if (logoBm != null) {
            return QrCodeUtils.generateQrCodeWithLogo(url, 500, logoBm)
        }
        return null
    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        dialog?.hideProgress()
    }

    override fun onCancelled() {
        super.onCancelled()
        // onPostExecute is not called after a cancel, so progress is hidden here too.
        dialog?.hideProgress()
    }
}
