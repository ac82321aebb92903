package com.norvano.czyp.entity

/**
 * 各状态的订单数（home/overview/order）：paid 待发货(3)，delivered 待收货(4)，created 待付款(1)，
 * received 已完成(5)，refunded 已退款(6)。
 */
data class OrderOverview(
    var paid: Int = 0,
    var delivered: Int = 0,
    var created: Int = 0,
    var received: Int = 0,
    var refunded: Int = 0
)
