/*
 * Lists products for one of four actions read from the arguments: category, tag, discount or
 * search. fetchPage chooses the request by action. Tag and discount replies carry a list name,
 * which nameTransformer sets as the title before emitting the products. The shop-recommend
 * category gets its own empty view and reloads on each RECOMMEND_PRODUCT broadcast.
 */
package com.norvano.czyp.ui.goods

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.norvano.czyp.R
import com.norvano.czyp.entity.Category
import com.norvano.czyp.entity.Product
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.fragment.AdvancedSrlIndexPageFragment
import com.norvano.czyp.util.addDivider
import com.norvano.czyp.util.bindUntilDetach
import io.reactivex.Observable
import io.reactivex.ObservableTransformer

class ProductListFragment : AdvancedSrlIndexPageFragment<List<Product>, Product>() {
    val queryId by lazy {
        arguments?.getInt("id", 0) ?: 0
    }
    val action by lazy {
        arguments?.getString("action", "com.norvano.czyp.VIEW_CATEGORY") ?: "com.norvano.czyp.VIEW_CATEGORY"
    }
    /**
     * Starts empty. setSearchValue stores the text and reloads, and only the search action sends
     * it to the server.
     */
    private var searchValue = ""

    fun setSearchValue(value: String) {
        searchValue = value
        loadFirstPage(false)
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        applyEmptyView()
    }

    override fun registerDefaultActions() {
        // Only the shop-recommend list registers for the broadcast; every other list registers
        // nothing here.
        if (isShopRecommend) registerActions(arrayOf("com.norvano.czyp.RECOMMEND_PRODUCT"))
    }

    override fun onActionReceived(context: Context?, intent: Intent?) {
        if (isShopRecommend) when (intent?.action) {
            "com.norvano.czyp.RECOMMEND_PRODUCT" -> loadFirstPage(false)
        }
    }

    private fun applyEmptyView() {
        when {
            isShopRecommend -> {
                multiStateView.setEmptyText(R.string.empty_shop_recommend_product)
                multiStateView.setEmptyDrawable(R.mipmap.ic_empty_shop_recommend)
            }
            action == "com.norvano.czyp.VIEW_SEARCH" -> {
                multiStateView.setEmptyText(R.string.empty_search)
                multiStateView.setEmptyDrawable(R.mipmap.ic_empty_search)
            }
            else -> {
                multiStateView.setEmptyText(R.string.empty_product)
                multiStateView.setEmptyDrawable(R.mipmap.ic_empty_product)
            }
        }
    }

    override fun getRefreshSource(): Observable<List<Product>>? = null

    /**
     * The tag, discount and shop-recommend requests ignore page and pageSize. An action outside
     * the four throws IllegalArgumentException.
     */
    override fun fetchPage(page: Int, pageSize: Int): Observable<List<Product>> = when (action) {
        "com.norvano.czyp.VIEW_TAG" -> ApiRepository.loadTagProducts(queryId).compose(nameTransformer)
        "com.norvano.czyp.VIEW_CATEGORY" -> if (queryId == Category.GOODS_TAB_SHOP_RECOMMEND)
            ApiRepository.loadRecommendedProducts()
        else ApiRepository.loadProducts(queryId, page, pageSize)
        "com.norvano.czyp.VIEW_DISCOUNT" -> ApiRepository.loadDiscountProducts(queryId).compose(nameTransformer)
        "com.norvano.czyp.VIEW_SEARCH" -> ApiRepository.searchProducts(searchValue, null, page, pageSize)
        else -> throw IllegalArgumentException("unknown action")
    }

    // Shows the list name as the title, then emits the products
    private val nameTransformer = ObservableTransformer<Pair<String, List<Product>>, List<Product>> {
        // Each Pair holds the title first and the products second. Both the incoming stream and
        // the re-emitted list are bound with bindUntilDetach.
        it.bindUntilDetach(this).flatMap {
            setTitle(it.first)
            Observable.just(it.second).bindUntilDetach(this)
        }
    }

    /**
     * Only a category other than shop-recommend uses the base page size. For example, VIEW_SEARCH
     * gives Int.MAX_VALUE, which is passed to searchProducts. VIEW_CATEGORY with the
     * shop-recommend id also gives Int.MAX_VALUE. VIEW_CATEGORY with any other id uses
     * super.getPageSize().
     */
    override fun getPageSize() =
            if (action != "com.norvano.czyp.VIEW_CATEGORY" || queryId == Category.GOODS_TAB_SHOP_RECOMMEND) Int.MAX_VALUE
            else super.getPageSize()

    override fun setupExtra() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = ProductAdapter()
        recyclerView.addDivider(R.drawable.common_item_with_padding_divider)
    }

    /**
     * Returns false only for search; every other action returns true.
     */
    override fun isLazyLoadEnabled() = action != "com.norvano.czyp.VIEW_SEARCH"

    /**
     * Recomputed on each read from the two lazy values.
     */
    private val isShopRecommend get() = action == "com.norvano.czyp.VIEW_CATEGORY" && queryId == Category.GOODS_TAB_SHOP_RECOMMEND
}
