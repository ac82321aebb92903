package com.norvano.czyp.entity

/**
 * 商品标签模型；
 *
 */
class Tag(
    public var id: Int,
    public var name: String,
    public var ct: Long,
    public var items: List<Product>) {
}
