/*
 * Builds a customer overview screen with a total count and two horizontal lists: one loaded
 * through loadCustomers with Customer.LAST_BUY_TIME, one of starred customers. Each list pages
 * through its own load-more container. initViews creates the adapters and footers, then fetches
 * the overview counts, then wires the listeners. Only a nonzero total starts both lists'
 * first-page requests. Both lists report results through onCustomersLoaded and
 * onCustomersLoadFailed, which receive that list's adapter, loading layout and container. Later
 * page numbers come from each adapter's current item count. Screens started with request code 1003
 * that return RESULT_OK reload the starred list.
 */
package com.norvano.czyp.ui.customer.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.norvano.czyp.R
import com.norvano.czyp.entity.Customer
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.activity.BaseLoadingLayoutActivity
import com.norvano.czyp.ui.base.widget.loading.SimpleLoadingLayout
import com.norvano.czyp.ui.base.widget.rvloadmore.LoadMoreEvent
import com.norvano.czyp.ui.base.widget.rvloadmore.LoadMoreHandler
import com.norvano.czyp.ui.base.widget.rvloadmore.LoadMoreRecyclerViewContainer
import com.norvano.czyp.ui.customer.adapter.CustomerAdapter
import com.norvano.czyp.util.ListUtils
import com.norvano.czyp.util.bindUntilDestroy
import kotlinx.android.synthetic.main.activity_customer_list.*

class CustomerListActivity : BaseLoadingLayoutActivity() {

    // Created in setupRecyclerViews before any request is made, because calcPageIndex and the load
    // callbacks read its itemCount.
    lateinit var mNewCustomerAdapter: CustomerAdapter
    lateinit var mImpCustomerAdapter: CustomerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_list)
        initViews()
    }

    // A retry restarts from the overview counts, which in turn re-requests the first page of both
    // lists.
    override fun onRetry() {
        loadCustomerCounts()
    }

    private fun initViews() {
        setTitle(R.string.customer_list_title)
        addTitleAction(R.mipmap.ic_common_search, View.OnClickListener {
            startActivityForResult(Intent(this, SearchCustomerActivity::class.java), 1003)
        })

        // initLists must run before loadCustomerCounts, since the count callback starts page loads
        // that touch the lateinit adapters.
        initLists()
        loadCustomerCounts()
        setupListeners()
    }

    private fun initLists() {
        setupRecyclerViews()
        setupLoadMoreViews()
    }

    private fun setupRecyclerViews() {
        mNewCustomerAdapter = CustomerAdapter(true)
        mImpCustomerAdapter = CustomerAdapter(false)

        rcvNew.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rcvNew.adapter = mNewCustomerAdapter

        rcvImportant.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rcvImportant.adapter = mImpCustomerAdapter
    }

    private fun setupLoadMoreViews() {
        // attachToRoot is false, so the footer is only created here and the container decides
        // where it is shown.
        newLoadMoreView.loadMoreView = LayoutInflater.from(this).inflate(R.layout.footer_customer_list, newLoadMoreView, false)
        newLoadMoreView.setAutoLoadMore(true)
        newLoadMoreView.setCanLoadMoreNoScroll(true)
        newLoadMoreView.setShowLoadingForFirstPage(true)

        importantLoadMoreView.setAutoLoadMore(true)
        importantLoadMoreView.setCanLoadMoreNoScroll(true)
        importantLoadMoreView.loadMoreView = LayoutInflater.from(this).inflate(R.layout.footer_customer_list, importantLoadMoreView, false)
        importantLoadMoreView.setShowLoadingForFirstPage(true)
    }

    private fun loadCustomerCounts() {
        // The whole screen shows loading until the counts arrive, and then switches to empty,
        // content or error.
        loadingLayout.showLoading()

        val source = ApiRepository.loadCustomerOverview()

        source.bindUntilDestroy(this).subscribe({
            val allCount = it.first
            val newCount = it.second
            val impCount = it.third
            // A zero total, e.g. counts (0, 0, 0), shows the empty state and skips both list
            // requests entirely.
            if (allCount == 0) {
                loadingLayout.showEmpty()
            } else {
                loadNewCustomers(LoadType.firstPage)
                loadImportantCustomers(LoadType.firstPage)
                loadingLayout.showContent()
                tvAllCount.text = allCount.toString()
                // This branch only makes the link visible; with newCount 0 the link keeps whatever
                // visibility it already had.
                if (newCount > 0) {
                    tvLookAllNew.visibility = TextView.VISIBLE
                    tvNewCount.text = newCount.toString()
                }
                // This value is overwritten by the total that loadImportantCustomers receives with
                // its page.
                tvImportantCount.text = impCount.toString()
            }
        }, {
            ErrorHandler.handle(this, it)
            loadingLayout.showError()
        })
    }

    private fun loadNewCustomers(type: LoadType) {
        // Only a first-page load replaces the section with its loading state; a load-more keeps
        // current items on screen and relies on the footer.
        if (type == LoadType.firstPage) {
            newLoadingLayout.showLoading()
        }

        // Page size 10 must match the divisor in calcPageIndex and the full-page check in
        // onCustomersLoaded.
        val source = ApiRepository.loadCustomers(calcPageIndex(type, mNewCustomerAdapter.itemCount), 10, true, null, Customer.LAST_BUY_TIME, null)

        source.bindUntilDestroy(this).subscribe({
            onCustomersLoaded(type, it, mNewCustomerAdapter, newLoadingLayout, newLoadMoreView)
        }, {
            onCustomersLoadFailed(mNewCustomerAdapter, newLoadingLayout, newLoadMoreView, it)
        })
    }

    private fun loadImportantCustomers(type: LoadType) {
        if (type == LoadType.firstPage) {
            importantLoadingLayout.showLoading()
        }

        val pageIndex = calcPageIndex(type, mImpCustomerAdapter.itemCount)
        val source = ApiRepository.loadStarredCustomers(pageIndex, 10)
        source.bindUntilDestroy(this).subscribe({
            val totalCount = it.first
            val customers = it.second
            // Visibility is set both ways, so a reload after returning from a child screen can
            // hide the link and count again.
            if (totalCount > 0) {
                tvLookAllImportant.visibility = TextView.VISIBLE
                tvImportantCount.visibility = TextView.VISIBLE
                tvImportantCount.text = totalCount.toString()
            } else {
                tvLookAllImportant.visibility = TextView.GONE
                tvImportantCount.visibility = TextView.GONE
            }

            onCustomersLoaded(type, customers, mImpCustomerAdapter, importantLoadingLayout, importantLoadMoreView)
        }, {
            onCustomersLoadFailed(mImpCustomerAdapter, importantLoadingLayout, importantLoadMoreView, it)
        })
    }

    private fun onCustomersLoaded(type: LoadType, list: List<Customer>, adapter: CustomerAdapter,
                                  layout: SimpleLoadingLayout, container: LoadMoreRecyclerViewContainer) {
        // A first page replaces the adapter contents. An empty first page shows the empty state
        // but leaves any earlier items in the adapter.
        if (type == LoadType.firstPage) {
            if (ListUtils.isEmpty(list)) {
                layout.showEmpty()
            } else {
                layout.showContent()
                adapter.setItems(list)
            }
        } else {
            // Later pages are appended, which is what keeps itemCount in step with the next page
            // number.
            adapter.addItems(list)
        }
        // a full page means more items may follow
        container.loadMoreFinish(false, list.count() >= 10)
        // The footer is hidden after every response; onLoadMore makes it visible again before the
        // next request.
        container.loadMoreView.visibility = View.GONE
    }

    private fun onCustomersLoadFailed(adapter: CustomerAdapter, layout: SimpleLoadingLayout,
                                      container: LoadMoreRecyclerViewContainer, error: Throwable) {
        ErrorHandler.handle(this, error)
        container.loadMoreView.visibility = View.GONE
        // A failed load-more keeps the items already shown; only a section with no items switches
        // to its error state.
        if (adapter.itemCount == 0) {
            layout.showError()
        }
    }

    private fun setupListeners() {
        llAllCustomer.setOnClickListener {
            startActivityForResult(Intent(this, AllCustomerActivity::class.java), 1003)
        }
        newLoadMoreView.setLoadMoreHandler(object : LoadMoreHandler {
            // Returns true unconditionally, so this handler adds no limit of its own beyond what
            // loadMoreFinish reported.
            override fun canLoadMore(): Boolean {
                return true
            }

            override fun onLoadMore(loadMoreContainer: LoadMoreEvent) {
                loadMoreContainer.loadMoreView.visibility = View.VISIBLE
                loadNewCustomers(LoadType.olderPage)
            }
        })
        importantLoadMoreView.setLoadMoreHandler(object : LoadMoreHandler {
            override fun canLoadMore(): Boolean {
                return true
            }

            override fun onLoadMore(loadMoreContainer: LoadMoreEvent) {
                loadMoreContainer.loadMoreView.visibility = View.VISIBLE
                loadImportantCustomers(LoadType.olderPage)
            }
        })
        tvLookAllNew.setOnClickListener {
            startActivityForResult(Intent(this, AllNewCustomerActivity::class.java), 1003)
        }

        tvLookAllImportant.setOnClickListener {
            startActivityForResult(Intent(this, AllImpCustomerActivity::class.java), 1003)
        }
    }

    private fun calcPageIndex(type: LoadType, itemCount: Int): Int {
        // Pages count from 1: a first-page load asks for page 1, and 20 loaded items ask for page 3.
        if (type == LoadType.firstPage) {
            return 1
        }
        // Integer division rounds down, so a partly filled last page is requested again: 15 items
        // gives 15 / 10 + 1 = 2.
        return itemCount / 10 + 1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All four screens started from here use 1003, and a RESULT_OK from any of them reloads
        // only the starred list.
        if (resultCode == Activity.RESULT_OK && requestCode == 1003) {
            loadImportantCustomers(LoadType.firstPage)
        }
    }

    // firstPage resets a section and shows its loading state; olderPage appends the next page.
    enum class LoadType {
        firstPage,
        olderPage
    }
}
