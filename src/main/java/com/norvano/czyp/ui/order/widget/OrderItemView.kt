/*
 * Displays one order line item: cover image, name, optional spec, unit price, quantity and refund
 * status. Assigning orderItem runs bindOrderItem. The click listeners are set once in the
 * constructor and read orderItem only when clicked, so they act on the latest assigned item.
 * Tapping the refund label opens the refund detail screen, and tapping elsewhere opens the product
 * page.
 */
package com.norvano.czyp.ui.order.widget

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.norvano.czyp.R
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.entity.OrderItem
import com.norvano.czyp.ui.order.activity.RefundDetailActivity
import com.norvano.czyp.util.IntentFactory
import com.norvano.czyp.util.formatCurrencyFixed
import kotlinx.android.synthetic.main.view_order_item.view.*

/**
 * 订单页面商品item
 */
class OrderItemView constructor(context: Context, attrs: AttributeSet? = null)
    : RelativeLayout(context, attrs) {

    // Starts as an empty OrderItem, so the listeners have an item before the first assignment.
    var orderItem: OrderItem = OrderItem()
        set(value) {
            // Assigning a new item redraws every field through bindOrderItem.
            field = value
            bindOrderItem()
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_order_item, this, true)

        bindListeners()
    }

    fun bindOrderItem() {
        ImageLoader(context).load(orderItem.img).into(ivGoodCover)
        tvGoodName.text = orderItem.name
        if (orderItem.spec.isEmpty()) {
            tvGoodSpec.visibility = GONE
        } else {
            tvGoodSpec.visibility = View.VISIBLE
            tvGoodSpec.text = context.getString(R.string.order_good_spec, orderItem.spec)
        }
        // The shown price is derived as total divided by count; for example, a total of 90 with a
        // count of 3 displays 30.
        tvGoodPrice.text = context.getString(R.string.order_price, formatCurrencyFixed(orderItem.product_total_price / orderItem.count))
        tvGoodsCount.text = context.getString(R.string.order_good_count, orderItem.count)

        // Any status other than REFUND_STATUS_NOT shows the label; a status not listed in the when
        // keeps whatever text the label already had.
        if (orderItem.refund_status == OrderItem.REFUND_STATUS_NOT) {
            tvRefundStatus.visibility = View.GONE
        } else {
            tvRefundStatus.visibility = View.VISIBLE
            when (orderItem.refund_status) {
                OrderItem.REFUND_STATUS_WAITING_ADMIN -> tvRefundStatus.setText(R.string.refund_waiting)
                OrderItem.REFUND_STATUS_WAITING_BUYER -> tvRefundStatus.setText(R.string.refund_waiting_buyer)
                OrderItem.REFUND_STATUS_CANCELED -> tvRefundStatus.setText(R.string.refund_canceled)
                // A refused refund shows the same text as a canceled one.
                OrderItem.REFUND_STATUS_REFUSE -> tvRefundStatus.setText(R.string.refund_canceled)
                OrderItem.REFUND_STATUS_COMPLETE -> tvRefundStatus.setText(R.string.refund_complete)
            }
        }
    }

    /**
     * 绑定点击事件
     */
    private fun bindListeners() {
        tvRefundStatus.setOnClickListener {
            val intent = Intent(context, RefundDetailActivity::class.java)
            val bundle = Bundle()
            // The refund screen receives the item's oid under "id" and its id under "oid".
            bundle.putInt("id", orderItem.oid)
            bundle.putInt("oid", orderItem.id)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        setOnClickListener {
            context.startActivity(IntentFactory.productDetailIntent(orderItem.pid))
        }
    }
}
