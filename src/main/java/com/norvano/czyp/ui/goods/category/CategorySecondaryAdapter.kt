/*
 * Adapter for the secondary category list: each row shows a category's name and cover image, and a
 * click reports the row's position to selectionListener. Unlike the primary adapter it keeps no
 * selection, so clicking the same row twice reports it twice.
 */
package com.norvano.czyp.ui.goods.category

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norvano.czyp.R
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.entity.Category
import com.norvano.czyp.ui.base.adapter.BaseRecyclerAdapter
import com.norvano.czyp.ui.base.adapter.BaseViewHolder

class CategorySecondaryAdapter : BaseRecyclerAdapter<Category>() {

    var selectionListener: ((Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SecondaryViewHolder(parent)
    }

    inner class SecondaryViewHolder(parent: ViewGroup)
        : BaseViewHolder(R.layout.item_category_secondary, parent) {

        /**
         * Both views are looked up once in initViews and then reused by bindItem; reading either
         * before initViews runs throws.
         */
        lateinit var nameView: TextView
        lateinit var iconView: ImageView

        override fun initViews() {
            nameView = itemView.findViewById<TextView>(R.id.categoryName)!!
            iconView = itemView.findViewById<ImageView>(R.id.categoryIcon)!!
        }

        override fun initListeners() {
            itemView.setOnClickListener {
                selectionListener?.invoke(adapterPosition)
            }
        }

        override fun bind(item: Any?, position: Int) {
            bindItem(item as Category?, position)
        }

        protected fun bindItem(item: Category?, position: Int) {
            nameView.text = item?.name

            // A new ImageLoader is made for each bind, and a null item passes a null cover.
            ImageLoader(itemView.context)
                    .load(item?.cover)
                    .into(iconView)
        }
    }

}
