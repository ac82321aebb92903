/*
 * Adapter for the primary category list that keeps one selected row and reports each change of it
 * by position. A selection comes from a row click, or from setItems, which picks the first row.
 */
package com.norvano.czyp.ui.goods.category

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.norvano.czyp.R
import com.norvano.czyp.entity.Category
import com.norvano.czyp.ui.base.adapter.BaseRecyclerAdapter
import com.norvano.czyp.ui.base.adapter.BaseViewHolder

class CategoryPrimaryAdapter : BaseRecyclerAdapter<Category>() {

    /**
     * -1 means no row is selected; the private setter redraws all rows so that the old and new
     * rows update their highlight.
     */
    var selectedPosition = -1
        private set(value) {
            field = value
            notifyDataSetChanged()
        }
    var selectionListener: ((Int) -> Unit)? = null

    fun selectPosition(position: Int) {
        // Repeated picks are ignored: with row 2 selected, clicking row 2 again neither redraws
        // nor calls the listener.
        if (selectedPosition != position) {
            selectedPosition = position
            selectionListener?.invoke(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PrimaryViewHolder(parent)
    }

    override fun setItems(list: List<Category>) {
        super.setItems(list)
        // Select the first category once items are available
        if (itemCount > 0) {
            selectPosition(0)
        }
    }

    inner class PrimaryViewHolder(parent: ViewGroup)
        : BaseViewHolder(R.layout.item_category_primary, parent) {

        override fun initViews() {
        }

        override fun initListeners() {
            itemView.setOnClickListener {
                selectPosition(adapterPosition)
            }
        }

        override fun bind(item: Any?, position: Int) {
            bindItem(item as Category?, position)
        }

        /**
         * The row layout's root must be a TextView, because itemView is cast to one; isSelected is
         * true only at selectedPosition.
         */
        protected fun bindItem(item: Category?, position: Int) {
            (itemView as TextView).text = item?.name
            itemView.isSelected = selectedPosition == position
        }
    }

}
