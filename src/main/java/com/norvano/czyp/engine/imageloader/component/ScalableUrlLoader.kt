package com.norvano.czyp.engine.imageloader.component

import android.content.Context
import com.bumptech.glide.load.b.b.a
import com.bumptech.glide.load.b.c
import com.bumptech.glide.load.b.l
import com.bumptech.glide.load.b.m
import java.io.InputStream

/**
 * 可缩放图片的url加载器
 */
class ScalableUrlLoader(context: Context) : a<ScalableUrl>(context) {

    private val ossProcessKey = "x-oss-process"
    private val urlFormat = "%s?x-oss-process=image/resize,m_mfit,h_%d,w_%d"
    private val maxDimension = 4096

    override fun a_(model: ScalableUrl, targetWidth: Int, targetHeight: Int): String? {
        return buildUrl(model, targetWidth, targetHeight)
    }

    protected fun buildUrl(model: ScalableUrl, targetWidth: Int, targetHeight: Int): String? {
        // A null url yields null, so nothing is loaded.
        val url = model.url ?: return null
        return when (model.type) {
            ScalableType.TYPE_NONE -> url
            ScalableType.TYPE_ALI_CLOUD -> {
                // A URL that already carries x-oss-process is returned unchanged, so the parameter
                // is never added twice.
                if (url.contains(ossProcessKey)) {
                    return url
                }
                // Targets over 4096 on either side keep the plain URL. Note that height comes
                // first, e.g. 300x200 appends h_200,w_300.
                if (targetWidth <= maxDimension && targetHeight <= maxDimension) {
                    return String.format(urlFormat, url, targetHeight, targetWidth)
                }
                return url
            }
        }
    }

    class Factory : m<ScalableUrl, InputStream> {

        override fun a() {
            // do nothing
        }

        override fun a(context: Context, factories: c): l<ScalableUrl, InputStream> {
            return ScalableUrlLoader(context)
        }
    }
}
