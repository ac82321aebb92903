package com.norvano.czyp.entity

/**
 * 物流跟踪的一条记录：status 描述，time 时间文本（如 "2018-07-15 10:20:00"）。
 */
data class ExpressInfoResult(
    var status: String? = null,
    var time: String? = null
)
