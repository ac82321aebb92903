/*
 * Fills a RecyclerView with cash records. Every row is a CashViewHolder inflated from
 * item_cash_record_list. Binding casts the untyped item to Cash and writes its time, fixed-format
 * amount and remark into text views.
 */
package com.norvano.czyp.ui.income.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView

import com.norvano.czyp.R
import com.norvano.czyp.entity.Cash
import com.norvano.czyp.ui.base.adapter.BaseRecyclerAdapter
import com.norvano.czyp.ui.base.adapter.BaseViewHolder
import com.norvano.czyp.util.DateTimeUtils
import com.norvano.czyp.util.formatCurrencyFixed

class CashRecordAdapter() : BaseRecyclerAdapter<Cash>() {

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return CashViewHolder(group)
    }

    /**
     * Declared as a nested class rather than an inner one, so a holder keeps no reference to the
     * adapter.
     */
    class CashViewHolder(vg: ViewGroup?) : BaseViewHolder(R.layout.item_cash_record_list, vg) {

        override fun initViews() {
        }

        override fun initListeners() {
        }

        override fun bind(item: Any?, position: Int) {
            // The nullable cast accepts null but throws ClassCastException if the item is some
            // other type.
            bindCash(item as Cash?, position)
        }

        protected fun bindCash(cash: Cash?, position: Int) {
            // A null item changes nothing, so a recycled row keeps its previous text.
            cash?.let {
                itemView.findViewById<TextView>(R.id.tvCashTime).text = DateTimeUtils.formatDate(cash.mt)
                itemView.findViewById<TextView>(R.id.tvCashMoney).text = formatCurrencyFixed(cash.amount)
                itemView.findViewById<TextView>(R.id.tvCashRemark).text = cash.remark
            }
        }
    }

}
