/*
 * Builds a product share poster off screen. genImageUri fills the inflated layout with the
 * picture, title, price and a QR code of the link. It then measures, lays out and draws the view
 * into a bitmap, saves that as a JPEG and returns its Uri. Nothing here attaches the view to a
 * window, so the manual measure and layout must come before the draw.
 */
package com.norvano.czyp.ui.share.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.norvano.czyp.R
import com.norvano.czyp.util.FileUtils
import com.norvano.czyp.util.QrCodeUtils
import kotlinx.android.synthetic.main.view_product_qr.view.*
import java.io.IOException

/**
 * 商品海报：商品图、标题、价格和链接的二维码，离屏绘制后存为图片（一键晒图）
 */
class ProductQrView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        // Inflates into this view itself, so the product views are direct children of this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.view_product_qr, this)
    }

    /**
     * Draws the poster at the width of R.dimen.product_qr_width into a new JPEG file under the
     * external cache's "share" folder and returns the file's Uri. An image that cannot be read
     * (a failed download comes as Uri.EMPTY) leaves the picture blank.
     */
    fun genImageUri(title: String, price: String, url: String, image: Uri): Uri {
        val picture = try {
            // A null stream from the resolver and an image that cannot be decoded both give a null
            // picture.
            context.contentResolver.openInputStream(image)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            null
        }
        productQrImage.setImageBitmap(picture)
        productQrTitle.text = title
        productQrPrice.text = context.getString(R.string.product_qr_price, price)
        val logo = BitmapFactory.decodeResource(resources, R.mipmap.logo_share)
        productQrCode.setImageBitmap(QrCodeUtils.generateQrCodeWithLogo(url, 500, logo))

        val width = resources.getDimensionPixelSize(R.dimen.product_qr_width)
        // Exact width with unbounded height lets the height follow the content; for example, a
        // long title wraps and makes the poster taller.
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        layout(0, 0, measuredWidth, measuredHeight)
        val poster = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)
        draw(Canvas(poster))

        val uri = FileUtils.createTempImageUri("jpg", "share")
        context.contentResolver.openOutputStream(uri)!!.use { poster.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The poster bitmap is freed once the JPEG is written; only the file remains.
        poster.recycle()
        return uri
    }
}
