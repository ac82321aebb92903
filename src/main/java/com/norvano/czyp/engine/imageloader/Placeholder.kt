/*
 * Adds placeholder shortcuts to Glide drawable requests, one for avatars and one default used by
 * ImageLoader.
 */
package com.norvano.czyp.engine.imageloader

import com.norvano.czyp.R
import com.bumptech.glide.DrawableRequestBuilder

/**
 * Place holder
 **/
fun <T> DrawableRequestBuilder<T>.avatarPlaceholder() = this.placeholder(R.mipmap.default_avatar)

fun <T> DrawableRequestBuilder<T>.defaultPlaceholder() = this.placeholder(R.mipmap.place_holder)
