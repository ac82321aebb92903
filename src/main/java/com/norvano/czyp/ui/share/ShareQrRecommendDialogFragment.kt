/*
 * Fills the recommendation QR poster dialog in two steps: setupDialog only sets the layout, and
 * the views are looked up and filled once the dialog is shown. The shop name comes from stored
 * preferences, the title and picture come from the share, and the QR image comes from
 * fetchQrBitmap.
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
 * 推荐（活动、标签、链接）的二维码海报
 */
class ShareQrRecommendDialogFragment: ShareQrDialogFragment() {

    override fun setupDialog(dialog: Dialog) {
        setContentLayout(R.layout.dialog_share_qr_recommend)
    }

    override fun onDialogShown() {
        bindViews(dialog)
    }

    private fun bindViews(dialog: Dialog) {
        dialog.findViewById<TextView>(R.id.shareQrShopName)!!.text = App.preferences.readPreference(PrefKeys.shopNamePref)
        dialog.findViewById<TextView>(R.id.shareQrRecommendName)!!.text = share.getShareTitle()
        ImageLoader(this).load(share.getShareImageUrl()).into(dialog.findViewById<ImageView>(R.id.shareQrImage))
        dialog.findViewById<ImageView>(R.id.shareQrShopQr)!!.setImageBitmap(fetchQrBitmap())
    }

}
