package com.norvano.czyp.entity

/**
 * 订单收货地址。
 */
data class OrderAddr(
    var name: String? = null,
    var mobile: String? = null,
    var province: String? = null,
    var city: String? = null,
    var district: String? = null,
    var town: String? = null,
    var address: String? = null
)
