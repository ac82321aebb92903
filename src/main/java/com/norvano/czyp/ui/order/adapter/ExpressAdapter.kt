/*
 * Recycler adapter for Express records. Each row inflates item_express, fills its ExpressInfoView
 * with the record, and rebuilds the goods container with one OrderItemView per entry in oi_list.
 */
package com.norvano.czyp.ui.order.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.LinearLayout
import com.norvano.czyp.R
import com.norvano.czyp.entity.Express
import com.norvano.czyp.ui.base.adapter.BaseRecyclerAdapter
import com.norvano.czyp.ui.base.adapter.BaseViewHolder
import com.norvano.czyp.ui.order.widget.ExpressInfoView
import com.norvano.czyp.ui.order.widget.OrderItemView

class ExpressAdapter : BaseRecyclerAdapter<Express>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ExpressViewHolder(parent)

    class ExpressViewHolder(parent: ViewGroup) : BaseViewHolder(R.layout.item_express, parent) {

        override fun bind(`object`: Any?, position: Int) {
            // A null item passes the cast and leaves the row unchanged; any other type throws
            // ClassCastException.
            this.bindExpress(`object` as Express?, position)
        }

        override fun initViews() {}

        override fun initListeners() {}

        protected fun bindExpress(express: Express?, position: Int) {

            express?.let {
                itemView.findViewById<ExpressInfoView>(R.id.viewExpressInfo).setExpressInfoView(it)

                // good
                itemView.findViewById<LinearLayout>(R.id.llGoodInfo).removeAllViews()
                // The container was cleared just above because a recycled row still holds the
                // previous record's goods; without that, goods would pile up on each bind.
                for (good in it.oi_list) {
                    val orderItemView = OrderItemView(itemView.context)
                    orderItemView.orderItem = good
                    itemView.findViewById<LinearLayout>(R.id.llGoodInfo).addView(orderItemView)
                }
            }
        }
    }
}
