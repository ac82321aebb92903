/*
 * Configures Glide through an OkHttp-backed module. It sets the view tag id and ARGB_8888
 * decoding, then registers a loader so ScalableUrl models resolve to input streams.
 */
package com.norvano.czyp.engine.imageloader

import android.content.Context
import com.norvano.czyp.R
import com.norvano.czyp.engine.imageloader.component.ScalableUrl
import com.norvano.czyp.engine.imageloader.component.ScalableUrlLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.target.ViewTarget
import java.io.InputStream

/**
 * ScalableUrlLoader load
 **/
class GlideConfiguration : OkHttpGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // keep Glide's request on a dedicated view tag id
        ViewTarget.setTagId(R.id.glide_tag)
        // Prefers full 32-bit colour bitmaps over lower-memory formats.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888)
    }
    override fun registerComponents(context: Context, glide: Glide) {
        // Keeps the parent module's registrations before adding the ScalableUrl loader.
        super.registerComponents(context, glide)
        // load ScalableUrl models as input streams
        glide.register(ScalableUrl::class.java, InputStream::class.java, ScalableUrlLoader.Factory())
    }
}
