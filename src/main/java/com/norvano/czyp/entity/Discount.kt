package com.norvano.czyp.entity

/**
 * 折扣专区促销活动；
 */
class Discount(
    public var id: Int,
    public var name: String,
    public var start_time: Long,  // 开始时间
    public var end_time: Long,    // 结束时间
    public var count: Int,
    public var ct: Long,
    public var status: Int,
    public var items: List<DiscountItem>
) {
}
