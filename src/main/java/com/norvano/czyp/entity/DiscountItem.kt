package com.norvano.czyp.entity

/**
 * 折扣专区促销商品；
 *
 */
class DiscountItem(
    public var id: Int,
    public var pid: Int,
    public var did: Int,
    public var tp: Int,
    public var start_time: Long,  // 开始时间
    public var end_time: Long,    // 结束时间
    public var count: Int,
    public var ct: Long,
    public var original_price: String,
    public var seckill_price: String,
    public var dis_rate: String,
    public var bend_time: Long,
    public var dend_time: Long,
    public var product: Product,
    public var price: Int,
    public var discount: Int
    ) {
}
