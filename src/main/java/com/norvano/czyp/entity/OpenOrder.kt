package com.norvano.czyp.entity

/**
 * 开店支付订单（open/shop 返回）；amount 单位为分。
 */
data class OpenOrder(
    var id: Int = 0,
    var code: String? = null,
    var amount: Int = 0,
    var status: Int = 0,
    var ct: Long = 0
)
