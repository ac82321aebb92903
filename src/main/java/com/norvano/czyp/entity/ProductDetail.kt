/*
 * Content blocks of a product page, each either text or an image with its size, plus a factory
 * that turns a delivery region into a text block saying where goods are not sent.
 */
package com.norvano.czyp.entity

import com.norvano.czyp.App
import com.norvano.czyp.R
import com.norvano.czyp.util.ProvinceHelper

/**
 * 商品详情或服务说明的一块内容（cms/prod、cms/service）：type 1 文字（text），2 图片（url、width、height）。
 */
data class ProductDetail(
    var type: Int = TYPE_TEXT,
    var text: String? = null,
    var url: String? = null,
    var width: Int = 0,
    var height: Int = 0
) {
    companion object {
        const val TYPE_TEXT = 1
        const val TYPE_IMAGE = 2

        /**
         * A text block naming the provinces the region does not deliver to, i.e. all provinces of
         * R.array.province that are missing from region.provinces.
         */
        @JvmStatic
        fun parse(region: DeliveryRegion?): ProductDetail {
            val context = App.appContext
            val text = StringBuilder(context.getString(R.string.delivery_region))
            // The region's name is appended after a full-width colon only when it is non-blank.
            if (!region?.name.isNullOrBlank()) text.append("：").append(region?.name)
            val provinces = region?.provinces
            text.append('\n')
            // A missing province list, or a null region, gives the generic some-excluded text
            // rather than a list.
            if (provinces == null) {
                text.append(context.getString(R.string.delivery_some_excluded))
            } else {
                // An empty result means every province is served; otherwise the names are joined
                // with 、.
                val excluded = ProvinceHelper.excludeProvinces(provinces)
                text.append(if (excluded.isEmpty()) context.getString(R.string.delivery_everywhere)
                        else context.getString(R.string.delivery_excluded, excluded.joinToString("、")))
            }
            return ProductDetail(TYPE_TEXT, text.toString())
        }
    }
}
