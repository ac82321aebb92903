/*
 * Binds products into the item_product layout. The holder builds on ProductViewHolder, which sets
 * the cover, name, status and detail click, and adds the sales, recommend, profit and price texts
 * plus a share button.
 */
package com.norvano.czyp.ui.goods

import android.view.ViewGroup
import com.norvano.czyp.R
import com.norvano.czyp.engine.share.IShareable
import com.norvano.czyp.entity.Product
import com.norvano.czyp.ui.base.adapter.BaseRecyclerAdapter
import kotlinx.android.synthetic.main.item_product.view.*

class ProductAdapter : BaseRecyclerAdapter<Product>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ProductItemHolder(parent)
    class ProductItemHolder(group: ViewGroup?) : ProductViewHolder(R.layout.item_product, group) {
        override fun bind(item: Any?, index: Int) = bindProduct(item as Product?, index)

        override fun initListeners() {
            super.initListeners()
            // The holder's item is read when the button is tapped, so the product shared is
            // whichever one is bound at that moment.
            itemView.btnShare.setOnClickListener { share(item as IShareable) }
        }

        override fun bindProduct(item: Product?, index: Int) {
            super.bindProduct(item, index)
            // On a null item these four texts are not touched, so a reused view keeps its previous
            // values.
            if (item == null) return
            itemView.sales.text = itemView.context.getString(R.string.sales, item.soldString)
            itemView.recommend.text = itemView.context.getString(R.string.recommend, item.recommendString)
            itemView.profit.text = itemView.context.getString(R.string.profit, item.profitString)
            itemView.price.text = itemView.context.getString(R.string.price, item.priceString)
        }
    }
}
