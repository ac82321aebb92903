/*
 * Base holder for product rows. bind casts the item to Product and hands it to bindProduct, which
 * loads the cover, sets the name and applies the status. Subclasses extend bindProduct and
 * initListeners and must call super on both. A row tap opens product detail for the bound item's
 * id.
 */
package com.norvano.czyp.ui.goods

import android.support.annotation.CallSuper
import android.support.annotation.LayoutRes
import android.view.View
import android.view.ViewGroup
import com.norvano.czyp.App
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.entity.Product
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.ui.base.adapter.BaseViewHolder
import com.norvano.czyp.util.IntentFactory
import com.norvano.czyp.util.preference.readPreference
import kotlinx.android.synthetic.main.item_product.view.*

abstract class ProductViewHolder(@LayoutRes layoutRes: Int, group: ViewGroup?) : BaseViewHolder(layoutRes, group) {
    override fun bind(item: Any?, index: Int) = bindProduct(item as Product?, index)

    override fun initViews() {}

    @CallSuper
    override fun initListeners() {
        itemView.setOnClickListener {
            itemView.context.startActivity(IntentFactory.productDetailIntent((item as Product).id))
        }
        val fakeLogin = App.preferences.readPreference(PrefKeys.fakeLoginPref)
        // Share is only ever hidden here, never made visible again. When the flag is off, the
        // button keeps the layout's visibility.
        if (fakeLogin) itemView.btnShare.visibility = View.GONE
    }

    @CallSuper
    protected open fun bindProduct(item: Product?, index: Int) {
        item ?: return
        ImageLoader(itemView.context).load(item.listCover).into(itemView.cover)
        itemView.name.text = item.name
        applyStatus(item.fullState)
    }

    protected fun applyStatus(state: Int) {
        // A sold-out state halves the cover's opacity and shows the sold-out mark. Any other state
        // restores full opacity and hides the mark, so a reused view does not keep a stale look.
        itemView.cover.alpha = if (state == Product.STATE_SOLD_OUT) 0.5f else 1f
        if (state == Product.STATE_SOLD_OUT) itemView.statusSoldOut.visibility = View.VISIBLE else itemView.statusSoldOut.visibility = View.GONE
        itemView.status.state = state
        // The activity label comes from the holder's bound item, not from the state argument.
        if (state == Product.STATE_IN_ACTIVITY) itemView.status.setText((item as Product).dis_name)
    }
}
