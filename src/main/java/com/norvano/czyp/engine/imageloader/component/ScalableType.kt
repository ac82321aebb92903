package com.norvano.czyp.engine.imageloader.component

/**
 * 可缩放的图片url类型
 */
enum class ScalableType {
    TYPE_NONE,//非缩放类型
    /**
     * Only this type gets resize parameters appended by ScalableUrlLoader.
     */
    TYPE_ALI_CLOUD//阿里云支持的可缩放图片服务
}
