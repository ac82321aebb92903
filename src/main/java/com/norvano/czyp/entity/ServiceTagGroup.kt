package com.norvano.czyp.entity

/**
 * 商品的售后服务标签组。
 */
data class ServiceTagGroup(
    var id: Int = 0,
    var name: String? = null,
    var tags: List<ServiceTag>? = null
)
