/*
 * Shows a paged customer list whose request is built from four filter fields. setKeyword,
 * setNewOnly and setSortOrder each store a value and restart loading from the first page, and the
 * base class then calls fetchPage with a page number and size. fetchPage reads the fields when it
 * runs, so every page of a load uses the current filters. Swipe refresh is turned off in
 * setupExtra, and no refresh-only stream is given.
 */
package com.norvano.czyp.ui.customer.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.norvano.czyp.R
import com.norvano.czyp.entity.Customer
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.fragment.AdvancedSrlIndexPageFragment
import com.norvano.czyp.ui.customer.adapter.CustomerVerAdapter
import com.norvano.czyp.util.DividerUtils
import com.norvano.czyp.util.bindUntilDetach
import io.reactivex.Observable

class AllCustomerFragment : AdvancedSrlIndexPageFragment<List<Customer>, Customer>() {
    /**
     * A null keyword or sortOrder is passed to loadCustomers as it is; nothing here replaces it
     * with a default.
     */
    private var keyword: String? = null
    private var newOnly: Boolean = false
    private var sortType: Int = 0
    private var sortOrder: String? = null

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
        loadFirstPage(false)
    }

    /**
     * Stores whether loadCustomers asks for new customers only, and reloads from the first page.
     */
    fun setNewOnly(newOnly: Boolean) {
        this.newOnly = newOnly
        loadFirstPage(false)
    }

    fun setSortType(sortType: Int) {
        // This is the only setter of the four that does not reload. It changes what the adapter
        // displays, and the new value reaches the server on the next load. It needs setupExtra to
        // have run, because the cast reads the adapter installed there.
        this.sortType = sortType
        (adapter as CustomerVerAdapter).displayType = sortType
    }

    fun setSortOrder(sortOrder: String?) {
        this.sortOrder = sortOrder
        loadFirstPage(false)
    }

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        applyEmptyView()
    }

    private fun applyEmptyView() {
        multiStateView.setEmptyText(R.string.empty_search)
        multiStateView.setEmptyDrawable(R.mipmap.ic_empty_search)
    }

    override fun getRefreshSource(): Observable<List<Customer>>? = null

    /**
     * The request is tied to this fragment through bindUntilDetach.
     */
    override fun fetchPage(page: Int, pageSize: Int): Observable<List<Customer>> =
        ApiRepository.loadCustomers(page, pageSize, newOnly, keyword, sortType, sortOrder).bindUntilDetach(this)

    override fun setupExtra() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = CustomerVerAdapter()
        DividerUtils.addDivider(recyclerView, R.drawable.common_item_divider)
        // isRefreshEnabled returns false, so the swipe layout stays disabled.
        refreshLayout.isEnabled = isRefreshEnabled()
    }

    fun isRefreshEnabled() = false

    override fun isLazyLoadEnabled() = false
}
