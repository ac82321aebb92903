/*
 * Shows one order's detail: a header built from the order and its express list, the order's items
 * as rows, and a footer of price totals. loadOrder drives everything. It shows the loading state
 * and requests the order together with its express list. On success it fills the adapter, adds the
 * header and footer, and only then attaches the adapter to rvView. On failure it shows the error
 * state, and onRetry runs loadOrder again.
 */
package com.norvano.czyp.ui.order.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norvano.czyp.R
import com.norvano.czyp.entity.Express
import com.norvano.czyp.entity.Order
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.activity.BaseLoadingLayoutActivity
import com.norvano.czyp.ui.order.adapter.OrderItemAdapter
import com.norvano.czyp.ui.order.widget.OrderDetailHeaderView
import com.norvano.czyp.util.DividerUtils
import com.norvano.czyp.util.bindUntilDestroy
import com.norvano.czyp.util.formatCurrencyFixed
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_order_detail.*
import kotlinx.android.synthetic.main.footer_order_detail.view.*

class OrderDetailActivity : BaseLoadingLayoutActivity() {

    private var orderId: Int = 0
    private lateinit var orderDetailGoodAdapter: OrderItemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        initViews()
    }

    private fun initViews() {
        // Read before loadOrder, which uses it; a missing "id" extra gives 0.
        orderId = intent.getIntExtra("id", 0)
        setTitle(R.string.order_detail_title)
        setupList()
        loadOrder()
    }

    private fun setupList() {
        rvView.layoutManager = LinearLayoutManager(this)
        // The adapter is created here but attached to rvView only after a successful load.
        orderDetailGoodAdapter = OrderItemAdapter()
        DividerUtils.addDivider(rvView, R.drawable.common_item_with_padding_divider, false)
    }

    // The Pair holds the order first and its express entries second; the header binds both.
    private fun addHeaderView(orderWithExpress: Pair<Order, List<Express>>) {
        val header = OrderDetailHeaderView(this)
        header.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        rvView.addHeaderView(header)
        header.bindOrder(orderWithExpress)

    }

    private fun addFooterView(order: Order) {
        val footer = LayoutInflater.from(this).inflate(R.layout.footer_order_detail, rvView, false)
        footer.tvOrderTotalPrice.text = getString(R.string.total_price, formatCurrencyFixed(order.product_total_price))
        // A zero share fee hides its row; any other value, including a negative one, is shown
        // formatted.
        if (order.share_fee == 0) {
            footer.tvOrderShareFee.visibility = View.GONE
        } else {
            footer.tvOrderShareFee.visibility = View.VISIBLE
            footer.tvOrderShareFee.text = getString(R.string.share_fee, formatCurrencyFixed(order.share_fee))
        }
        footer.tvOrderActuallyPaid.text = getString(R.string.actually_paid, formatCurrencyFixed(order.total_price))
        footer.tvOrderProfit.text = getString(R.string.order_profit, formatCurrencyFixed(order.profit))
        rvView.addFooterView(footer)
    }

    private fun loadOrder() {
        loadingLayout.showLoading()
        ApiRepository.loadOrderWithExpress(orderId)
                .bindUntilDestroy(this)
                .subscribe(Consumer {
                    loadingLayout.showContent()
                    // Only the order is needed here; the whole pair goes to the header.
                    val (order, _) = it
                    orderDetailGoodAdapter.setItems(order.items)
                    addHeaderView(it)
                    addFooterView(order)
                    // Set last, after the items, header and footer are in place.
                    rvView.adapter = orderDetailGoodAdapter
                }, Consumer {
                    loadingLayout.showError()
                    ErrorHandler.handle(this, it)
                })

    }

    override fun onRetry() {
        loadOrder()
    }

}
