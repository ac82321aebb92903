/*
 * Turns a ScalableUrl into the string Glide fetches. For the cloud type it appends an image-resize
 * query so the server returns an image fitted to the target size. Factory gives Glide a new loader
 * for each context it is asked to build with.
 */
package com.norvano.czyp.engine.imageloader.component

import android.content.Context
import com.bumptech.glide.load.model.GenericLoaderFactory
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import java.io.InputStream

/**
 * 可缩放图片的url加载器
 */
class ScalableUrlLoader(context: Context) : BaseGlideUrlLoader<ScalableUrl>(context) {

    private val ossProcessKey = "x-oss-process"
    private val urlFormat = "%s?x-oss-process=image/resize,m_mfit,h_%d,w_%d"
    private val maxDimension = 4096

    override fun getUrl(model: ScalableUrl, targetWidth: Int, targetHeight: Int): String? {
        return buildUrl(model, targetWidth, targetHeight)
    }

    protected fun buildUrl(model: ScalableUrl, targetWidth: Int, targetHeight: Int): String? {
        val url = model.url ?: return null
        return when (model.type) {
            ScalableType.TYPE_NONE -> url
            ScalableType.TYPE_ALI_CLOUD -> {
                // A URL that already carries a processing parameter is returned as is, so a second
                // query string is never appended.
                if (url.contains(ossProcessKey)) {
                    return url
                }
                // For a 300 by 200 target the result ends in
                // "?x-oss-process=image/resize,m_mfit,h_200,w_300". If either side exceeds 4096,
                // the plain URL is returned.
                if (targetWidth <= maxDimension && targetHeight <= maxDimension) {
                    return String.format(urlFormat, url, targetHeight, targetWidth)
                }
                return url
            }
        }
    }

    class Factory : ModelLoaderFactory<ScalableUrl, InputStream> {

        override fun teardown() {
            // do nothing
        }

        override fun build(context: Context, factories: GenericLoaderFactory): ModelLoader<ScalableUrl, InputStream> {
            return ScalableUrlLoader(context)
        }
    }
}
