package com.norvano.czyp.entity

/**
 * 快递区域：provinces 是发货的省份（名称与 R.array.province 相同），其余省份不发货。
 */
data class DeliveryRegion(
    var name: String? = null,
    var provinces: List<String>? = null
)
