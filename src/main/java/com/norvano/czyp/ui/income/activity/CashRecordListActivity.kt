/*
 * Shows the paged list of cash records under a header that holds the total already cashed, which
 * IncomeActivity passes as the "cash" extra. Pages come from requestPage through the base class,
 * and no cached source is supplied.
 */
package com.norvano.czyp.ui.income.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.widget.TextView
import com.norvano.czyp.R
import com.norvano.czyp.entity.Cash
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.activity.AdvancedSrlIndexPageActivity
import com.norvano.czyp.ui.base.widget.rvheader.RecyclerViewWithHeaderAndFooter
import com.norvano.czyp.ui.income.adapter.CashRecordAdapter
import com.norvano.czyp.util.DividerUtils
import com.norvano.czyp.util.bindUntilDestroy
import com.norvano.czyp.util.formatPriceFixed
import io.reactivex.Observable

class CashRecordListActivity : AdvancedSrlIndexPageActivity<List<Cash>, Cash>() {

    private var cashedMoney: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so any view setup the base class runs during that call sees
        // the passed amount. It is null only when there is no intent, which leaves the header text
        // empty.
        cashedMoney = intent?.getIntExtra("cash", 0)
        super.onCreate(savedInstanceState)
        setTitle(R.string.cashed)
    }

    override fun initSubclassViews() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        addHeaderView()
        recyclerView.adapter = CashRecordAdapter()
        DividerUtils.addDivider(recyclerView, R.drawable.common_item_divider)
    }

    private fun addHeaderView() {
        // The header is inflated with the list as parent but not attached, then handed to the
        // header-aware list, which requires recyclerView to be a RecyclerViewWithHeaderAndFooter.
        val headerView = LayoutInflater.from(this).inflate(R.layout.header_cash_record, recyclerView, false)
        val tvCashed = headerView.findViewById<TextView>(R.id.tvCashed)!!
        tvCashed.text = cashedMoney?.let { formatPriceFixed(it) }
        (recyclerView as RecyclerViewWithHeaderAndFooter).addHeaderView(headerView)
    }

    override fun createCachedSource(): Observable<List<Cash>>? = null

    override fun requestPage(page: Int, pageSize: Int): Observable<List<Cash>> {
        return ApiRepository.loadCashRecords(page, pageSize).bindUntilDestroy(this)
    }
}
