/*
 * Supplies the five order-status pages. Each position gets an OrderListFragment whose arguments
 * carry the matching status code under "status". createTabView builds that position's tab view,
 * pairing its title with a count. Positions, titles and status codes share one order.
 */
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
import com.norvano.czyp.entity.Order
import com.norvano.czyp.ui.order.fragment.OrderListFragment

class OrderPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val count = 5
    private val titles = arrayOf(R.string.waiting_deliver, R.string.waiting_receive, R.string.waiting_pay,
            R.string.completed, R.string.refunded)

    /**
     * FragmentPagerAdapter calls this only when the page's fragment is not already held by the
     * fragment manager.
     */
    override fun getItem(position: Int) = createFragment(position)

    override fun getCount(): Int = count

    private fun createFragment(position: Int): Fragment {
        val f = OrderListFragment()
        val bundle = Bundle()
        // order status code for each tab
        when (position) {
            // A position outside 0 to 4 leaves the bundle without a status.
            0 -> bundle.putInt("status", Order.WAITING_DELIVER_STATUS)
            1 -> bundle.putInt("status", Order.WAITING_RECEIVE_STATUS)
            2 -> bundle.putInt("status", Order.WAITING_PAY_STATUS)
            3 -> bundle.putInt("status", Order.COMPLETED_STATUS)
            4 -> bundle.putInt("status", Order.REFUNDED_STATUS)
        }
        f.arguments = bundle
        return f
    }

    fun createTabView(index: Int, count: Int): View {
        val view = LayoutInflater.from(App.appContext).inflate(R.layout.item_sale_order_page, null)
        view.findViewById<TextView>(R.id.tvSaleOrderStatus).setText(titles[index])
        // Converted to a String because setText with an Int would be read as a resource id.
        view.findViewById<TextView>(R.id.tvSaleOrderCount).setText(count.toString())
        return view
    }
}
