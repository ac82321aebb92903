package com.norvano.czyp.engine.imageloader.component

/**
 * 可缩放的图片URL
 */
data class ScalableUrl(val url: String?, val type: ScalableType)
