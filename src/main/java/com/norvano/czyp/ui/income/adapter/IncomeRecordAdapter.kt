/*
 * Lists income records grouped by day. Each row loads the record's image and shows its name,
 * remark and amount, and it shows a date header only where the day changes from the row above. The
 * holder is an inner class so it can read the adapter's getItem and itemCount to compare a row
 * with its neighbour.
 */
package com.norvano.czyp.ui.income.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.norvano.czyp.R
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.entity.Income
import com.norvano.czyp.ui.base.adapter.BaseRecyclerAdapter
import com.norvano.czyp.ui.base.adapter.BaseViewHolder
import com.norvano.czyp.util.DateTimeUtils
import com.norvano.czyp.util.formatCurrencyFixed
import kotlinx.android.synthetic.main.item_income_record.view.*

class IncomeRecordAdapter() : BaseRecyclerAdapter<Income>() {

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return IncomeViewHolder(group)
    }

    // Being inner, every holder keeps a reference to its adapter.
    inner class IncomeViewHolder(vg: ViewGroup?) : BaseViewHolder(R.layout.item_income_record, vg) {

        override fun initViews() {
        }

        override fun initListeners() {
        }

        override fun bind(item: Any?, position: Int) {
            bindIncome(item as Income?, position)
        }

        protected fun bindIncome(income: Income?, position: Int) {
            // A null item leaves the recycled row exactly as it was last bound.
            income?.let {
                ImageLoader(itemView.context).load(income.img).into(itemView.ivIncomeImg)
                // The first row always shows its date and hides both dividers, since nothing
                // precedes it.
                if (position == 0) {
                    itemView.tvIncomeTime.visibility = View.VISIBLE
                    itemView.divider1.visibility = View.GONE
                    itemView.divider2.visibility = View.GONE
                } else {
                    val preIncome = getItem(position - 1)
                    // With five items, only position 4 shows divider2 and positions 1 to 3 hide
                    // it. A single-item list takes the position 0 branch instead, so divider2 is
                    // hidden there.
                    if (position == (itemCount - 1)) {
                        itemView.divider2.visibility = View.VISIBLE
                    } else {
                        itemView.divider2.visibility = View.GONE
                    }
                    // Each visibility is set in both branches because rows are recycled and would
                    // otherwise keep another record's state. For example, if rows 1 and 2 fall on
                    // the same day, row 2 shows divider1 and hides its date.
                    if (DateTimeUtils.isSameDay(income.ct, preIncome.ct)) {
                        itemView.divider1.visibility = View.VISIBLE
                        itemView.tvIncomeTime.visibility = View.GONE
                    } else {
                        itemView.divider1.visibility = View.GONE
                        itemView.tvIncomeTime.visibility = View.VISIBLE
                    }
                }
                // The date text is filled even when it is hidden, so it is ready if the row is
                // rebound where its header is visible.
                itemView.tvIncomeTime.text = DateTimeUtils.formatDate(income.ct)
                itemView.tvIncomeName.text = income.name
                // Zero counts as non-negative and gets the primary colour; only amounts below zero
                // are green.
                if (income.amount >= 0) {
                    itemView.tvIncomeMoney.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorPrimary))
                } else {
                    itemView.tvIncomeMoney.setTextColor(ContextCompat.getColor(itemView.context, R.color.green))
                }
                itemView.tvIncomeMoney.text = formatCurrencyFixed(income.amount)
                itemView.tvIncomeType.text = income.remark
            }
        }
    }

}
