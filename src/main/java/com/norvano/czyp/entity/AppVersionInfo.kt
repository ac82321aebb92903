package com.norvano.czyp.entity

/**
 * 最新版本信息（latestversion）。code 大于本机 versionCode 且 enabled 时提示更新。
 */
data class AppVersionInfo(
    var code: Int = 0,
    var name: String? = null,
    var desc: String? = null,
    var url: String? = null,
    var enabled: Boolean = false
)
