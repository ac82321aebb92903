/*
 * Maps the home pager's positions to fresh fragments. Position 0 gives GoodsFragment, 1 gives
 * ShopFragment, and any other index throws, so count must stay in step with the when branches.
 */
package com.norvano.czyp.ui.home

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.norvano.czyp.ui.goods.GoodsFragment
import com.norvano.czyp.ui.shop.ShopFragment

class HomePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val count = 2

    /**
     * FragmentPagerAdapter calls this only when it has no fragment yet for the position.
     */
    override fun getItem(i: Int): Fragment {
        return when (i) {
            0 -> GoodsFragment()
            1 -> ShopFragment()
            else -> throw RuntimeException("invalid position")
        }
    }

    override fun getCount(): Int {
        return count
    }
}
