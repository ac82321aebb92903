package com.norvano.czyp.entity

/**
 * 商品规格；价格单位为分，seckill_price 是活动中的价格。
 */
data class Sku(
    var spec: String? = null,
    var price: Int = 0,
    var seckill_price: Int = 0
)
