/*
 * Shows a paged list of orders for the id passed in the "id" intent extra. Paging is driven by
 * AdvancedSrlIndexPageActivity through requestPage. No cached source is supplied and cache-first
 * is off, so every page comes from loadOrderRecords.
 */
package com.norvano.czyp.ui.customer.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.norvano.czyp.R
import com.norvano.czyp.entity.Order
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.activity.AdvancedSrlIndexPageActivity
import com.norvano.czyp.ui.customer.adapter.OrderAdapter
import com.norvano.czyp.util.DividerUtils
import io.reactivex.Observable

class OrderRecordActivity : AdvancedSrlIndexPageActivity<List<Order>, Order>() {
    /**
     * Stays 0 when the extra is absent, and is then passed unchanged to loadOrderRecords.
     */
    private var recordId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // recordId is read before super.onCreate so it is already set if base-class setup calls
        // requestPage.
        if (intent != null) {
            recordId = intent.getIntExtra("id", 0)
        }
        super.onCreate(savedInstanceState)
        setTitle(R.string.order_record)
        setTitleDividerVisible(true)

        setupEmptyView()
    }

    override fun initSubclassViews() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = OrderAdapter()

        DividerUtils.addDivider(recyclerView, R.drawable.common_item_divider)
    }

    private fun setupEmptyView() {
        loadingLayout.setEmptyText(R.string.empty_order)
        loadingLayout.setEmptyDrawable(R.mipmap.ic_empty_order)
    }

    override fun createCachedSource(): Observable<List<Order>>? {
        return null
    }

    override fun requestPage(page: Int, pageSize: Int): Observable<List<Order>> {
        return ApiRepository.loadOrderRecords(recordId, page, pageSize)
    }

    override fun isCacheFirst() = false
}
