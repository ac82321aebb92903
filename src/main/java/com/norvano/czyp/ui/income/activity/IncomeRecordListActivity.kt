/*
 * Lists income records page by page through the base class. The screen sets its own empty text and
 * image and shows a title divider.
 */
package com.norvano.czyp.ui.income.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.norvano.czyp.R
import com.norvano.czyp.entity.Income
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.activity.AdvancedSrlIndexPageActivity
import com.norvano.czyp.ui.income.adapter.IncomeRecordAdapter
import io.reactivex.Observable

class IncomeRecordListActivity : AdvancedSrlIndexPageActivity<List<Income>, Income>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.income_record_title)
        setTitleDividerVisible(true)
        // The empty text and drawable are set on the base class's loadingLayout after its onCreate
        // has run.
        initEmptyView()
    }

    private fun initEmptyView() {
        loadingLayout.setEmptyText(R.string.empty_income)
        loadingLayout.setEmptyDrawable(R.mipmap.ic_empty_income)
    }

    override fun initSubclassViews() {
        // Only a vertical linear layout and the adapter are set here, with no header or divider.
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = IncomeRecordAdapter()
    }

    /**
     * With no cached source, the list starts from the network request alone.
     */
    override fun createCachedSource(): Observable<List<Income>>? = null

    override fun requestPage(page: Int, pageSize: Int): Observable<List<Income>> {
        return ApiRepository.loadIncomeRecords(page, pageSize)
    }
}
