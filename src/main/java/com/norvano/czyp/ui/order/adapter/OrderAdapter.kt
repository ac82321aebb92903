/*
 * Recycler adapter for orders. Each row shows the picture, number, receiver, date, total price and
 * status. The adapter-wide showStatus flag decides whether the status is visible, and tapping a
 * row opens that order's detail screen.
 */
package com.norvano.czyp.ui.order.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norvano.czyp.R
import com.norvano.czyp.entity.Order
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.ui.base.adapter.BaseRecyclerAdapter
import com.norvano.czyp.ui.base.adapter.BaseViewHolder
import com.norvano.czyp.util.DateTimeUtils
import com.norvano.czyp.util.IntentFactory
import com.norvano.czyp.util.formatCurrencyFixed

class OrderAdapter(val showStatus: Boolean) : BaseRecyclerAdapter<Order>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = OrderViewHolder(parent)

    /**
     * Declared inner so the holder can read the adapter's showStatus.
     */
    inner class OrderViewHolder(parent: ViewGroup) : BaseViewHolder(R.layout.item_order_list, parent) {

        override fun bind(`object`: Any?, position: Int) {
            this.bindOrder(`object` as Order?, position)
        }

        override fun initViews() {}

        override fun initListeners() {
            itemView.setOnClickListener {
                // The cast and id lookup happen at tap time, so the click follows whatever item is
                // then attached to the holder.
                itemView.context.startActivity(IntentFactory.orderDetailIntent((item as Order).id))
            }
        }

        protected fun bindOrder(order: Order?, position: Int) {
            // A null order leaves the row's previous contents in place.
            order?.let { item ->
                ImageLoader(itemView.context)
                        .load(item.img)
                        .into(itemView.findViewById<ImageView>(R.id.ivOrderPicture))
                // The number and receiver name go through string resources that take them as
                // format arguments.
                itemView.findViewById<TextView>(R.id.tvOrderNum).text =
                        itemView.context.getString(R.string.order_num, item.code)
                itemView.findViewById<TextView>(R.id.tvOrderReceiverName).text =
                        itemView.context.getString(R.string.order_receiver_name, item.addr.name)
                itemView.findViewById<TextView>(R.id.tvOrderDate).text =
                        DateTimeUtils.formatDate(item.ct)
                itemView.findViewById<TextView>(R.id.tvOrderPrice).text =
                        formatCurrencyFixed(item.total_price)

                // Only visibility depends on showStatus; the text and colour below are set either
                // way.
                if (showStatus) {
                    itemView.findViewById<TextView>(R.id.tvOrderStatus).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.tvOrderStatus).visibility = View.GONE
                }
                itemView.findViewById<TextView>(R.id.tvOrderStatus).setText(item.orderStatus)
                // Both branches set a colour, because a recycled row would otherwise keep the
                // previous order's colour. Completed orders get the secondary text colour; every
                // other status gets the primary one.
                if (item.status == Order.COMPLETED_STATUS) {
                    itemView.findViewById<TextView>(R.id.tvOrderStatus).setTextColor(
                            ContextCompat.getColor(itemView.context, R.color.textColorSecondary))
                } else {
                    itemView.findViewById<TextView>(R.id.tvOrderStatus).setTextColor(
                            ContextCompat.getColor(itemView.context, R.color.textColorPrimary))
                }
            }
        }
    }
}
