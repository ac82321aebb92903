package com.norvano.czyp.ui.customer.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.norvano.czyp.R
import com.norvano.czyp.entity.Order
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.activity.AdvancedSrlIndexPageActivity
import com.norvano.czyp.ui.customer.adapter.OrderAdapter
import com.norvano.czyp.util.addDivider
import io.reactivex.i

class OrderRecordActivity : AdvancedSrlIndexPageActivity<List<Order>, Order>() {
    private var recordId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // recordId is read before super.onCreate so it is already set if the base class requests a
        // page during it; it stays 0 when the extra is missing.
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

        recyclerView.addDivider(R.drawable.common_item_divider)
    }

    private fun setupEmptyView() {
        loadingLayout.setEmptyText(R.string.empty_income)
        loadingLayout.setEmptyDrawable(R.mipmap.ic_empty_income)
    }

    /**
     * No cached source; with isCacheFirst false, orders come only from requestPage.
     */
    override fun createCachedSource(): i<List<Order>>? {
        return null
    }

    override fun requestPage(page: Int, pageSize: Int): i<List<Order>> {
        return ApiRepository.loadOrderRecords(recordId, page, pageSize)
    }

    override val isCacheFirst = false
}
