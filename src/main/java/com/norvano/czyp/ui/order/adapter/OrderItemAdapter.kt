/*
 * Recycler adapter for order items. Each row inflates item_order_detail and passes the item to its
 * OrderItemView, which does all the display work.
 */
package com.norvano.czyp.ui.order.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.norvano.czyp.R
import com.norvano.czyp.entity.OrderItem
import com.norvano.czyp.ui.base.adapter.BaseRecyclerAdapter
import com.norvano.czyp.ui.base.adapter.BaseViewHolder
import com.norvano.czyp.ui.order.widget.OrderItemView

class OrderItemAdapter : BaseRecyclerAdapter<OrderItem>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = OrderItemViewHolder(parent)

    /**
     * A nested class rather than an inner one, since it needs nothing from the adapter.
     */
    class OrderItemViewHolder(parent: ViewGroup) : BaseViewHolder(R.layout.item_order_detail, parent) {

        override fun bind(`object`: Any?, position: Int) {
            this.bindOrderItem(`object` as OrderItem?, position)
        }

        override fun initViews() {}

        override fun initListeners() {}

        protected fun bindOrderItem(item: OrderItem?, position: Int) {
            // A null item leaves the recycled row showing its previous item.
            item?.let { itemView.findViewById<OrderItemView>(R.id.viewOrderItem).orderItem = item }
        }
    }
}
