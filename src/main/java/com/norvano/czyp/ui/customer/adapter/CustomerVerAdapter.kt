/*
 * Binds customer rows for a vertical list: each row shows the avatar, the nickname and one
 * statistic chosen by displayType, and a tap opens that customer's detail screen for a result. The
 * adapter holds only the mode. The item list and the holder lifecycle come from
 * BaseRecyclerAdapter and BaseViewHolder, which call bind with each row's item. bindCustomer reads
 * the mode at bind time, so after a change every rebound row shows the new statistic.
 */
package com.norvano.czyp.ui.customer.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView

import com.norvano.czyp.R
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.engine.imageloader.avatarPlaceholder
import com.norvano.czyp.entity.Customer
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.ui.base.adapter.BaseRecyclerAdapter
import com.norvano.czyp.ui.base.adapter.BaseViewHolder
import com.norvano.czyp.ui.base.widget.CircleImageView
import com.norvano.czyp.util.DateTimeUtils
import com.norvano.czyp.util.IntentFactory
import com.norvano.czyp.util.formatPrice

class CustomerVerAdapter : BaseRecyclerAdapter<Customer>() {
    /**
     * Changing the mode rebinds every row so each content line switches to the chosen statistic.
     */
    var displayType: Int = Customer.BUY_AMOUNT  /** 1-累计购物金额；2-累计消费次数；3-最近购物时间 */
        set(value) {
            // The field is written before notifyDataSetChanged, so the rebinds it triggers read
            // the new mode.
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // One holder type serves every row, and viewType is not consulted.
        return CustomerVerHolder(parent)
    }


    /**
     * It is inner so that bindCustomer can read the adapter's displayType.
     */
    inner class CustomerVerHolder(parent: ViewGroup) : BaseViewHolder(R.layout.item_customer_ver, parent) {
        override fun initViews() {
        }

        public override fun bind(item: Any?, position: Int) {
            // An item of any type other than Customer throws ClassCastException on this cast.
            bindCustomer(item as Customer?, position)
        }

        override fun initListeners() {
            // The item is read when tapped, and the context must be a BaseActivity; the result
            // returns there with request code 1003.
            itemView.setOnClickListener {
                (itemView.context as BaseActivity).startActivityForResult(
                    IntentFactory.customerDetailIntent((item as Customer).uid), 1003
                )
            }
        }

        protected fun bindCustomer(customer: Customer?, position: Int) {
            // A null customer leaves the row's views as an earlier bind left them.
            customer?.let { customer ->
                ImageLoader(itemView.context)
                    .load(customer.icon)
                    .avatarPlaceholder()
                    .into(itemView.findViewById<CircleImageView>(R.id.ivCustomerPic))

                itemView.findViewById<TextView>(R.id.tvCustomerName)!!.text = customer.nickname

                // Any value other than 1, 2 or 3 leaves the content text unchanged, so a recycled
                // row keeps its previous text.
                when (displayType) {
                    // The total amount, as Int cents, goes through formatPrice: 1990 shows as 19.9
                    // inside the customer_total_price text.
                    Customer.BUY_AMOUNT -> itemView.findViewById<TextView>(R.id.tvCustomerContent)!!.text =
                            itemView.context.getString(R.string.customer_total_price, formatPrice(customer.total_amount.toInt()))
                    Customer.BUY_COUNT -> itemView.findViewById<TextView>(R.id.tvCustomerContent)!!.text =
                            itemView.context.getString(R.string.customer_buy_count, customer.total_time)
                    Customer.LAST_BUY_TIME -> itemView.findViewById<TextView>(R.id.tvCustomerContent)!!.text =
                            itemView.context.getString(R.string.customer_buy_time, DateTimeUtils.formatRelativeDay(customer.last_time))
                }

            }
        }
    }
}
