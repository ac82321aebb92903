/*
 * Shows a bottom-sheet panel with one tappable item for each way the share object passed in the
 * "share" argument can be shared. onCreateDialog sets the panel layout and hands the dialog to
 * setupPanel. setupPanel fills the items and wires the cancel button. Items are chosen by which
 * share interfaces the object implements. Tapping one dismisses the panel and opens ShareActivity
 * with the object and the chosen ShareMethod. Without a share object the panel dismisses itself
 * instead of filling in.
 */
package com.norvano.czyp.ui.share

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.norvano.czyp.R
import com.norvano.czyp.engine.share.IMultiImgShareable
import com.norvano.czyp.engine.share.IQrShareable
import com.norvano.czyp.engine.share.IShareable
import com.norvano.czyp.engine.share.IUrlShareable
import com.norvano.czyp.engine.share.ShareMethod
import com.google.android.flexbox.FlexboxLayout

/**
 * 微信分享
 * 选择分享到:
 * 　　｜一键晒图｜　微信好友｜　朋友圈｜　专属二维码｜
 */
class ShareDialogFragment : BottomSheetDialogFragment() {

    /**
     * Null when there are no arguments or no "share" entry; a stored parcelable that is not an
     * IShareable makes the cast throw ClassCastException.
     */
    val share: IShareable? by lazy {
        arguments?.getParcelable<Parcelable>("share") as IShareable?
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(context!!)
        dialog.setContentView(R.layout.dialog_share_panel)
        setupPanel(dialog)
        return dialog
    }

    private fun setupPanel(dialog: Dialog) {
        // dismiss() is called while the dialog is still being built, and onCreateDialog still
        // returns that dialog.
        if (share == null) {
            dismiss()
        } else {
            populateShareItems(dialog)

            // 取消按钮
            dialog.findViewById<Button>(R.id.shareCancel)!!.setOnClickListener {
                dismiss()
            }
        }
    }

    private fun populateShareItems(dialog: Dialog) {
        if (share == null) {
            dismiss()
        } else {
            val items = arrayListOf<ShareItem>()
            // Multi-image is offered only when the object also reports enableShare() true; item
            // order is multi-image, friend, moments, QR.
            if (share is IMultiImgShareable && (share as IMultiImgShareable).enableShare()) {
                items.add(ShareItem(R.string.share_multi_image, R.mipmap.ic_share_multi_image, ShareMethod.MULTI_IMAGE))
            }
            if (share is IUrlShareable) {
                items.add(ShareItem(R.string.share_wechat, R.mipmap.ic_share_wechat, ShareMethod.FRIEND))
                items.add(ShareItem(R.string.share_moments, R.mipmap.ic_share_moments, ShareMethod.MOMENTS))
            }
            if (share is IQrShareable) {
                items.add(ShareItem(R.string.share_qr, R.mipmap.ic_share_qr, ShareMethod.QR_CODE))
            }
            // Side padding depends on the item count: 3 items get 42dp a side, 4 get 15dp, any
            // other count gets 0.
            val paddingDp = when (items.size) {
                3 -> 42F
                4 -> 15F
                else -> 0F
            }
            // Converts dp to px by density, truncating; e.g. 42dp at density 3.0 gives 126px.
            val px = (activity!!.resources.displayMetrics.density * paddingDp).toInt()
            // Only left and right change; the container's existing top and bottom padding are
            // passed back unchanged.
            dialog.findViewById<FlexboxLayout>(R.id.shareItemContainer)!!.setPadding(px, dialog.findViewById<FlexboxLayout>(R.id.shareItemContainer)!!.paddingTop, px, dialog.findViewById<FlexboxLayout>(R.id.shareItemContainer)!!.paddingBottom)

            for (item in items) {
                // attachToRoot is false so the container only supplies layout params; the view is
                // added explicitly after binding.
                val view = LayoutInflater.from(context).inflate(R.layout.item_share, dialog.findViewById<FlexboxLayout>(R.id.shareItemContainer), false)
                view.findViewById<TextView>(R.id.shareLabel)!!.setText(item.labelRes)
                view.findViewById<ImageView>(R.id.shareIcon)!!.setImageResource(item.iconRes)
                view.setOnClickListener(ShareItemClickListener(item, this, dialog))

                dialog.findViewById<FlexboxLayout>(R.id.shareItemContainer)!!.addView(view)
            }
        }
    }

    class ShareItem(@StringRes val labelRes: Int, @DrawableRes val iconRes: Int, val shareMethod: ShareMethod)

    /**
     * Each item gets its own listener holding its ShareItem, so the method sent matches the tapped
     * item.
     */
    private class ShareItemClickListener(private val shareItem: ShareItem, private val fragment: ShareDialogFragment, private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.dismiss()
            val intent = Intent(fragment.context, ShareActivity::class.java)
            // ShareActivity receives the share object under "share" and the method under
            // "share_method".
            intent.putExtra("share", fragment.share)
            intent.putExtra("share_method", shareItem.shareMethod)
            fragment.context!!.startActivity(intent)
        }

    }
}
