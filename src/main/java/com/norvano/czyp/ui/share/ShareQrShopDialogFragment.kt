/*
 * Fills the shop-invite QR poster dialog in two steps: setupDialog only sets the layout, and
 * onDialogShown, once the dialog's views exist, loads the stored shop logo and name, the share's
 * title and the QR bitmap into it.
 */
package com.norvano.czyp.ui.share

import android.app.Dialog
import android.widget.ImageView
import android.widget.TextView
import com.norvano.czyp.App
import com.norvano.czyp.R
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.util.preference.readPreference

/**
 * 邀请开店的二维码海报：店铺 logo、店名和邀请链接的二维码
 */
class ShareQrShopDialogFragment: ShareQrDialogFragment() {

    override fun setupDialog(dialog: Dialog) {
        setContentLayout(R.layout.dialog_share_qr_shop)
    }

    override fun onDialogShown() {
        bindViews(dialog)
    }

    private fun bindViews(dialog: Dialog) {
        ImageLoader(this).load(App.preferences.readPreference(PrefKeys.shopLogoPref)).into(dialog.findViewById<ImageView>(R.id.shareQrShopLogo))
        // Each !! fails at once if the layout lacks that id.
        dialog.findViewById<TextView>(R.id.shareQrShopName)!!.text = App.preferences.readPreference(PrefKeys.shopNamePref)
        dialog.findViewById<TextView>(R.id.shareQrShopTitle)!!.text = share.getShareTitle()
        dialog.findViewById<ImageView>(R.id.shareQrShopQr)!!.setImageBitmap(fetchQrBitmap())
    }

}
