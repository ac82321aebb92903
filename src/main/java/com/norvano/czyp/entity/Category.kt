/*
 * Holds item categories as the server sends them, nested one level deep, plus two fixed tab
 * entries that the goods tabs put in front of them.
 */
package com.norvano.czyp.entity

/**
 * 商品分类；一级分类的 categories 是它的二级分类。
 */
data class Category(
    var id: Int = 0,
    var name: String = "",
    var cover: String? = null,
    var categories: List<Category> = emptyList()
) {
    companion object {
        /**
         * Ids of the two fixed tabs in front of the server's categories. They are negative, so no
         * real category has them, and not 0, which a missing "id" argument reads as.
         */
        const val GOODS_TAB_TODAY_RECOMMEND = -1
        const val GOODS_TAB_SHOP_RECOMMEND = -2

        /**
         * Shared instances, which Java reads as plain static fields.
         */
        @JvmField
        val sGoodsTabTodayRecommend = Category(GOODS_TAB_TODAY_RECOMMEND, "今日推荐")
        @JvmField
        val sGoodsTabShopRecommend = Category(GOODS_TAB_SHOP_RECOMMEND, "店铺推荐")
    }
}
