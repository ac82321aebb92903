package com.norvano.czyp.ui.order.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.norvano.czyp.App
import com.norvano.czyp.R
import com.norvano.czyp.ui.order.fragment.OrderListFragment

class OrderPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val count = 5
    /**
     * This order must match the positions in createFragment and the order of counts passed to
     * createTabView.
     */
    private val titles = arrayOf(R.string.waiting_deliver, R.string.waiting_receive, R.string.waiting_pay,
            R.string.completed, R.string.refunded)

    override fun getItem(position: Int) = createFragment(position)

    override fun getCount(): Int = count

    /**
     * Positions outside 0..4 get an empty bundle with no status.
     */
    private fun createFragment(position: Int): Fragment {
        val f = OrderListFragment()
        val bundle = Bundle()
        // order status code for each tab
        when (position) {
            0 -> bundle.putInt("status", 3)
            1 -> bundle.putInt("status", 4)
            2 -> bundle.putInt("status", 1)
            3 -> bundle.putInt("status", 5)
            4 -> bundle.putInt("status", 6)
        }
        f.arguments = bundle
        return f
    }

    fun createTabView(index: Int, count: Int): View {
        // index must be below 5, the size of titles.
        val view = LayoutInflater.from(App.appContext).inflate(R.layout.item_sale_order_page, null)
        view.findViewById<TextView>(R.id.tvSaleOrderStatus).setText(titles[index])
        view.findViewById<TextView>(R.id.tvSaleOrderCount).setText(count.toString())
        return view
    }
}
