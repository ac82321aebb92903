/*
 * Every field has a default value, so an instance can be created with no arguments.
 */
package com.norvano.czyp.entity

import com.norvano.czyp.util.StringUtils

data class ShopInfo(
    var id: Int = 0,
    var name: String? = null,
    var logo: String? = null,
    var cover: String? = null,
    var notice: String? = null,
    var invite_code: String? = null,
    var ot: Long = 0,
    var status: Int = 0
) {
    /**
     * Only name decides completeness; the other fields are ignored.
     */
    fun isCompleted(): Boolean {
        return !StringUtils.isEmpty(this.name)
    }
}
