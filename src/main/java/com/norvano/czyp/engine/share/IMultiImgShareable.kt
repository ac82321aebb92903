/*
 * Content shared as several image URLs with a price; sharing is enabled by default.
 */
package com.norvano.czyp.engine.share

interface IMultiImgShareable : IShareable {

    fun getShareMultiImageUrls(): List<String>
    fun getSharePrice(): String

    fun enableShare() = true
}
