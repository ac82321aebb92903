package com.norvano.czyp.entity

/**
 * 阿里云 OSS 上传凭证（aliyun/oss/sts）。上传的对象名是 dir + key + 扩展名，访问地址是 base_url + key + 扩展名。
 */
data class OssToken(
    var endpoint: String = "",
    var bucket: String = "",
    var dir: String = "",
    var key: String = "",
    var base_url: String = "",
    var token: Token = Token()
) {
    /**
     * STS 临时凭证；expire 是过期时刻，自 1970 年起的秒数。
     */
    data class Token(
        var access_key_id: String = "",
        var access_key_secret: String = "",
        var security_token: String = "",
        var expire: Long = 0
    )
}
