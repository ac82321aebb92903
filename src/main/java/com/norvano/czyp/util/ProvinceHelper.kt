/*
 * Lists province names from a string array resource, read lazily on first use, so App.appContext
 * must already be set by then.
 */
package com.norvano.czyp.util

import com.norvano.czyp.App
import com.norvano.czyp.R

object ProvinceHelper {

    // 全部省份
    val provinces by lazy {
        App.appContext.resources.getStringArray(R.array.province).toList()
    }

    // 全部省份中除去参数中的省份
    fun excludeProvinces(provinces: List<String>): List<String> = this.provinces.toMutableList().apply {
        this.removeAll(provinces)
    }
}
