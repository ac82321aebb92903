/*
 * Supplies one page per category, with two fixed recommendation tabs placed before the categories
 * passed in. Position 0 is today's recommendations and position 1 is the shop recommendations.
 */
package com.norvano.czyp.ui.goods

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import com.norvano.czyp.entity.Category
import com.norvano.czyp.ui.goods.recommend.RecommendListFragment

class GoodsPagerAdapter(fm: FragmentManager, categories: List<Category>) : FragmentPagerAdapter(fm) {
    private val categories = mutableListOf<Category>()

    init {
        this.categories.add(Category.sGoodsTabTodayRecommend)
        this.categories.add(Category.sGoodsTabShopRecommend)
        this.categories.addAll(categories)
    }

    override fun getItem(position: Int): Fragment {
        val id = categories[position].id
        // Only the today tab gets a RecommendListFragment. Every other tab, the shop tab included,
        // gets a ProductListFragment with its category id under "id".
        return if (id == Category.GOODS_TAB_TODAY_RECOMMEND) RecommendListFragment() else ProductListFragment().also {
            it.arguments = Bundle().apply { putInt("id", id) }
        }
    }

    override fun getCount() = categories.size

    override fun getPageTitle(position: Int) = categories[position].name
}
