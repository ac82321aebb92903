/*
 * RecyclerView adapter that renders customers as rows of one layout, in one of two modes fixed at
 * construction. When newCustomer is true, a row shows only the avatar and the nickname in the
 * new-customer label. Otherwise it shows the nickname in the other label plus a formatted total
 * amount. Tapping a row opens the customer's detail screen for a result, with request code 1003.
 */
package com.norvano.czyp.ui.customer.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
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
import com.norvano.czyp.util.IntentFactory
import com.norvano.czyp.util.formatPrice

class CustomerAdapter(val newCustomer: Boolean) : BaseRecyclerAdapter<Customer>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // There is a single view type, so viewType is ignored.
        return CustomerHorHolder(parent)
    }


    inner class CustomerHorHolder(parent: ViewGroup) : BaseViewHolder(R.layout.item_customer_hor, parent) {
        override fun initViews() {
        }

        public override fun bind(item: Any?, position: Int) {
            // A null item is allowed; bindCustomer then leaves the row's views untouched.
            bindCustomer(item as Customer?, position)
        }

        override fun initListeners() {
            // The context must be a BaseActivity or the cast fails; the request code lets the
            // caller react to the detail screen's result.
            itemView.setOnClickListener {
                (itemView.context as BaseActivity).startActivityForResult(
                    IntentFactory.customerDetailIntent((item as Customer).uid), 1003
                )
            }
        }

        protected fun bindCustomer(customer: Customer?, position: Int) {
            customer?.let { customer ->
                ImageLoader(itemView.context)
                    .load(customer.icon)
                    .avatarPlaceholder()
                    .into(itemView.findViewById<CircleImageView>(R.id.ivCustomerPic))

                // Each branch sets the visibility of all three labels, so one row layout serves
                // both modes.
                if (newCustomer) {
                    itemView.findViewById<TextView>(R.id.tvImpCusName)!!.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvNewCusName)!!.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvCusTP)!!.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvNewCusName)!!.text = customer.nickname
                } else {
                    itemView.findViewById<TextView>(R.id.tvImpCusName)!!.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvNewCusName)!!.visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tvCusTP)!!.visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tvImpCusName)!!.text = customer.nickname
                    itemView.findViewById<TextView>(R.id.tvCusTP)!!.text =
                            itemView.context.getString(R.string.customer_total_price, formatPrice(customer.total_amount.toInt()))
                }
            }
        }
    }

}
