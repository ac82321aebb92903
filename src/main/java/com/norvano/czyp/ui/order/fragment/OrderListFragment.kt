/*
 * Loads sale orders page by page, filtered by a status and an optional search word taken from the
 * fragment arguments. fetchPage passes the page, the page size and both filters to ApiRepository
 * and ties the request to this fragment. applySearch replaces the word and loads the first page
 * again. The empty state's text and picture depend on whether a search word was given.
 */
package com.norvano.czyp.ui.order.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.norvano.czyp.R
import com.norvano.czyp.entity.Order
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.fragment.AdvancedSrlIndexPageFragment
import com.norvano.czyp.ui.order.adapter.OrderAdapter
import com.norvano.czyp.util.addDivider
import com.norvano.czyp.util.bindUntilDetach
import io.reactivex.Observable

class OrderListFragment : AdvancedSrlIndexPageFragment<List<Order>, Order>() {

    /**
     * Stays 0 when no "status" argument is given, since Bundle.getInt returns 0 for a missing key.
     */
    private var status: Int = 0
    private var searchWord: String? = null

    lateinit var orderListAdapter: OrderAdapter

    override fun fetchPage(page: Int, pageSize: Int): Observable<List<Order>>? {
        return ApiRepository.loadSaleOrders(page, pageSize, status, searchWord)
                .bindUntilDetach(this)
    }

    /**
     * Arguments are read before calling super, so status and searchWord are already set for
     * anything the base class does during that call.
     */
    override fun onCreateContent(savedInstanceState: Bundle?) {
        arguments?.let {
            status = it.getInt("status")
            searchWord = it.getString("search_word")
        }

        super.onCreateContent(savedInstanceState)
        updateEmptyView()
    }

    private fun updateEmptyView() {
        // A word of only spaces counts as no search here and gets the empty-order text and
        // picture.
        if (searchWord.isNullOrBlank()) {
            multiStateView.setEmptyText(R.string.empty_order)
            multiStateView.setEmptyDrawable(R.mipmap.ic_empty_order)
        } else {
            multiStateView.setEmptyText(R.string.empty_search)
            multiStateView.setEmptyDrawable(R.mipmap.ic_empty_search)
        }
    }

    override fun setupExtra() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The flag is true when a non-empty search word came in the arguments. Later applySearch
        // calls don't change it.
        orderListAdapter = OrderAdapter(!searchWord.isNullOrEmpty())
        recyclerView.adapter = orderListAdapter
        recyclerView.addDivider(R.drawable.common_item_divider)
    }

    /**
     * Returns null, so this fragment gives no refresh source of its own.
     */
    override fun getRefreshSource(): Observable<List<Order>>? {
        return null
    }

    /**
     * The empty-state text and picture are not updated here, so they stay as chosen when the
     * content was created.
     */
    fun applySearch(search: String) {
        searchWord = search
        loadFirstPage(false)
    }

}
