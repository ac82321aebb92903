/*
 * Hosts the order list as tab pages in a ViewPager, with a search action in the title bar. After
 * the pager and tab layout are linked, the order overview is requested and its counts become
 * custom tab views. On failure every tab shows 0 and the error goes to ErrorHandler.
 */
package com.norvano.czyp.ui.order.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.norvano.czyp.R
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.ui.order.adapter.OrderPagerAdapter
import com.norvano.czyp.util.bindUntilDestroy
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_order_list.*

class OrderListActivity : BaseActivity() {

    lateinit var adapter: OrderPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        initViews()
    }

    private fun initViews() {
        adapter = OrderPagerAdapter(supportFragmentManager)
        vpContent.adapter = adapter
        // Linking first creates the tabs that fillTabs later fetches by index.
        tlSaleOrder.setupWithViewPager(vpContent)
        setupTitle()
        loadOrderCounts()
    }

    private fun setupTitle() {
        setTitle(R.string.order_list_title)
        addTitleAction(R.mipmap.ic_common_search, object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(Intent(this@OrderListActivity, SearchOrderActivity::class.java))
            }

        })
    }

    private fun fillTabs(counts: IntArray) {
        // counts must hold at least adapter.count entries, one per tab in the pager's order.
        for (i in 0..(adapter.count - 1)) {
            tlSaleOrder.getTabAt(i)?.customView = adapter.createTabView(i, counts[i])
        }
    }

    private fun loadOrderCounts() {
        ApiRepository.loadOrderOverview()
                .bindUntilDestroy(this)
                .subscribe(Consumer {
                    // The order follows OrderPagerAdapter's tabs: paid for tab 0, delivered for 1,
                    // created for 2, received for 3, refunded for 4.
                    val counts = intArrayOf(it.paid, it.delivered, it.created, it.received, it.refunded)
                    fillTabs(counts)
                }, Consumer {
                    fillTabs(intArrayOf(0, 0, 0, 0, 0))
                    ErrorHandler.handle(this, it)
                })
    }

}
