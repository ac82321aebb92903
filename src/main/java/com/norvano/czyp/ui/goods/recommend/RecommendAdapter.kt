/*
 * Displays recommendation cards in a RecyclerView and turns a tap on a card into navigation. The
 * view holder loads the card's cover image on bind. In initListeners it wires the share button and
 * a row click whose target depends on the item's type: a discount or tag list screen, a product
 * detail screen, or an external URL.
 */
package com.norvano.czyp.ui.goods.recommend

import android.content.Intent
import android.net.Uri
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.norvano.czyp.App
import com.norvano.czyp.R
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.engine.share.IShareable
import com.norvano.czyp.entity.Recommend
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.ui.base.adapter.BaseRecyclerAdapter
import com.norvano.czyp.ui.base.adapter.BaseViewHolder
import com.norvano.czyp.ui.goods.ProductListActivity
import com.norvano.czyp.util.IntentFactory
import com.norvano.czyp.util.preference.readPreference

/**
 * Description:推荐
 */
class RecommendAdapter : BaseRecyclerAdapter<Recommend>() {


    override fun getItemViewType(position: Int): Int {

        // Each item's own type becomes its view type, but onCreateViewHolder never reads viewType,
        // so every type gets the same layout and holder class.
        return getItem(position).type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RecommendViewHolder(R.layout.item_product_recommend, parent)
    }

    class RecommendViewHolder(@LayoutRes layoutRes: Int, parent: ViewGroup) : BaseViewHolder(layoutRes, parent) {
        override fun bind(item: Any?, position: Int) {
            loadCover(item as Recommend?, position)
        }

        override fun onRecycled() {

        }

        /**
         * The click handlers read item only when a tap happens, so they act on whichever Recommend
         * is bound to the holder at that moment.
         */
        override fun initListeners() {
            //假登录之后，分享按钮隐藏
            if (App.preferences.readPreference(PrefKeys.fakeLoginPref)) {
                itemView.findViewById<ImageView>(R.id.btnShare)!!.visibility = View.GONE
            }
            itemView.findViewById<ImageView>(R.id.btnShare)!!.setOnClickListener { share(item as IShareable) }
            itemView.setOnClickListener {
                val context = it.context
                var intent: Intent? = null
                // The type picks the target. Discount and tag both open ProductListActivity with
                // an action string plus "id" and "name" extras. A product goes through
                // IntentFactory, and a URL goes to any app that handles ACTION_VIEW.
                when ((item as Recommend).type) {
                    Recommend.TYPE_DISCOUNT -> {
                        intent = Intent(context, ProductListActivity::class.java)
                        intent.action = "com.norvano.czyp.VIEW_DISCOUNT"
                        intent.putExtra("id", (item as Recommend).actId)
                        intent.putExtra("name", (item as Recommend).name)
                    }
                    Recommend.TYPE_PRODUCT -> {
                        val productId = (item as Recommend).prodId

                        intent = IntentFactory.productDetailIntent(productId)
                    }
                    Recommend.TYPE_URL -> {
                        intent = Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse((item as Recommend).url))
                    }
                    Recommend.TYPE_TAG -> {
                        intent = Intent(context, ProductListActivity::class.java)
                        intent.action = "com.norvano.czyp.VIEW_TAG"
                        intent.putExtra("id", (item as Recommend).tagId)
                        intent.putExtra("name", (item as Recommend).name)
                    }
                }
                // A type outside the four cases leaves intent null, so the tap does nothing.
                if (intent != null) {
                    context.startActivity(intent)
                }
            }

        }

        /**
         * position is not used, and a null recommend passes a null cover to the loader.
         */
        protected fun loadCover(recommend: Recommend?, position: Int) {
            ImageLoader(itemView.context)
                    .load(recommend?.cover)
                    .into(itemView.findViewById<ImageView>(R.id.cover))
        }
    }
}
