/*
 * Share content with an optional image URL and a drawable resource that defaults to the share
 * logo.
 */
package com.norvano.czyp.engine.share

import android.support.annotation.DrawableRes
import com.norvano.czyp.R

interface IUrlShareable : IShareable {

    fun getShareImageUrl(): String?

    override fun getShareDescription() = super.getShareDescription()
    @DrawableRes
    fun getShareImageRes(): Int = R.mipmap.logo_share
}
