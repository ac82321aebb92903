/*
 * RecyclerView adapter that renders order records with picture, code, date, total price and
 * status, and opens the order detail screen when a row is tapped. The status text uses the
 * secondary text color for completed orders and the primary one for every other status.
 */
package com.norvano.czyp.ui.customer.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norvano.czyp.R
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.entity.Order
import com.norvano.czyp.ui.base.adapter.BaseRecyclerAdapter
import com.norvano.czyp.ui.base.adapter.BaseViewHolder
import com.norvano.czyp.util.DateTimeUtils
import com.norvano.czyp.util.IntentFactory
import com.norvano.czyp.util.formatCurrencyFixed

class OrderAdapter : BaseRecyclerAdapter<Order>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return OrderHolder(parent)
    }


    /**
     * Nested rather than inner, since rows need no state from the adapter.
     */
    class OrderHolder(parent: ViewGroup) : BaseViewHolder(R.layout.item_order_record, parent) {
        override fun initViews() {
        }

        public override fun bind(item: Any?, position: Int) {
            // Unlike CustomerAdapter, a null or non-Order item throws here on the cast.
            bindOrder(item as Order, position)
        }

        override fun initListeners() {
            itemView.setOnClickListener {
                // Uses startActivity, so no result comes back, unlike the customer list.
                itemView.context.startActivity(IntentFactory.orderDetailIntent((item as Order).id))
            }
        }

        protected fun bindOrder(order: Order, position: Int) {
            ImageLoader(itemView.context)
                .load(order.img)
                .into(itemView.findViewById<ImageView>(R.id.ivOrderPicture))

            itemView.findViewById<TextView>(R.id.tvOrderNum)!!.text =
                    itemView.context.getString(R.string.order_num, order.code)
            itemView.findViewById<TextView>(R.id.tvOrderDate)!!.text = DateTimeUtils.formatDate(order.ct)

            itemView.findViewById<TextView>(R.id.tvOrderPrice)!!.text = formatCurrencyFixed(order.total_price)

            itemView.findViewById<TextView>(R.id.tvOrderStatus)!!.setText(order.orderStatus)

            // Color is set in both branches because holders are recycled; otherwise a reused row
            // could keep the completed color.
            if (order.status == Order.COMPLETED_STATUS) {
                itemView.findViewById<TextView>(R.id.tvOrderStatus)!!
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.textColorSecondary))
            } else {
                itemView.findViewById<TextView>(R.id.tvOrderStatus)!!
                    .setTextColor(ContextCompat.getColor(itemView.context, R.color.textColorPrimary))
            }
        }
    }

}
