/*
 * Wraps Glide so callers get a preset request from any lifecycle owner. The constructor argument
 * picks the request manager lazily, on the first load. Each load builds a ScalableUrl request with
 * full disk caching, a fade-in, the default placeholder and center cropping.
 */
package com.norvano.czyp.engine.imageloader

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.support.v4.app.FragmentActivity
import com.norvano.czyp.App
import com.norvano.czyp.engine.imageloader.component.ScalableType
import com.norvano.czyp.engine.imageloader.component.ScalableUrl
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * Simple wrap class of Glide.
 *
 * Usage:
 * ImageLoader(view).load(url).into(view)
 *
 * ImageLoader(activity).load(url).into(view)
 **/
class ImageLoader(target: Any? = null) {
    private val requestManager by lazy {
        // Order matters: FragmentActivity is checked before Activity and Context because it is
        // also both. Null, or anything unrecognised, falls back to the application context.
        val requestManager = when (target) {
            null -> null
            is Fragment -> Glide.with(target)
            is android.support.v4.app.Fragment -> Glide.with(target)
            is FragmentActivity -> Glide.with(target)
            is Activity -> Glide.with(target)
            is Context -> Glide.with(target)
            else -> Glide.with(App.appContext)
        }
        requestManager ?: Glide.with(App.appContext)
    }

    fun load(url: String?) = requestManager.from(ScalableUrl::class.java)
            .diskCacheStrategy(DiskCacheStrategy.ALL)//磁盘缓存全部内容
            .load(ScalableUrl(url, ScalableType.TYPE_ALI_CLOUD))
            .animate(android.R.anim.fade_in)
            .defaultPlaceholder()
            .centerCrop()
}
