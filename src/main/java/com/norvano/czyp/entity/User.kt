package com.norvano.czyp.entity

/**
 * 登录结果（pub/login、app/auth/wx）；status 是该账号的店铺状态，与 shop/status 相同：1 未开店，2 已开店。
 */
data class User(
    var status: Int = 0
)
