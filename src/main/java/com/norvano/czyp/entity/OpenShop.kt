package com.norvano.czyp.entity

/**
 * 开店返回数据实体；
 *
 */
class OpenShop(
    public var app_token: Pay,
    public var open_order: OpenOrder) {
}
