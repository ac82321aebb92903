package com.norvano.czyp.entity

/**
 * 商品的售后服务标签组。
 */
data class ServiceTagGroup(
    var tags: List<ServiceTag>? = null
)
