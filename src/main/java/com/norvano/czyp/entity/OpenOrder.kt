package com.norvano.czyp.entity

/**
 * 开店支付订单（open/shop 返回）；app 只读取同一响应里的支付参数。
 */
class OpenOrder
