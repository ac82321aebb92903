/*
 * Product version of the QR share dialog. During setup it inflates the product card layout. Once
 * the dialog is shown it fills in the shop name from preferences, the product title, the product
 * image and the QR code bitmap.
 */
package com.norvano.czyp.ui.share

import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import com.norvano.czyp.App
import com.norvano.czyp.R
import com.norvano.czyp.util.preference.readPreference
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.prefs.PrefKeys

class ShareQrProductDialogFragment: ShareQrDialogFragment() {

    override fun setupDialog(dialog: Dialog) {
        setContentLayout(R.layout.dialog_share_qr_product)
    }

    override fun onDialogShown() {
        bindViews(dialog)
    }

    private fun bindViews(dialog: Dialog) {
        dialog.findViewById<TextView>(R.id.shareQrShopName)!!.text = App.preferences.readPreference(PrefKeys.shopNamePref)
        dialog.findViewById<TextView>(R.id.shareQrProductName)!!.text = share.getShareTitle()
        ImageLoader(this).load(share.getShareImageUrl()).into(dialog.findViewById<ImageView>(R.id.shareQrImage))
        // fetchQrBitmap blocks until the QR task ends; a null result leaves the image empty.
        dialog.findViewById<ImageView>(R.id.shareQrShopQr)!!.setImageBitmap(fetchQrBitmap())
    }

}
