/*
 * Loads the income overview, fills in the totals and the weekly chart, and opens the withdrawal,
 * income record and cash record screens. A successful load stores cash and cashed so the click
 * handlers can pass them as the "cash" extra; until then both are 0. A true fakeLoginPref hides
 * the withdraw button and the cashed row, both when the views are set up and each time an overview
 * is shown. A failed load shows the error layout, and onRetry runs loadOverview again.
 */
package com.norvano.czyp.ui.income.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.norvano.czyp.R
import com.norvano.czyp.entity.IncomeOverview
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.ui.base.activity.BaseLoadingLayoutActivity
import com.norvano.czyp.util.bindUntilDestroy
import com.norvano.czyp.util.formatPriceFixed
import com.norvano.czyp.util.preference.readPreference
import kotlinx.android.synthetic.main.activity_income.*

class IncomeActivity : BaseLoadingLayoutActivity() {

    private var cashAmount = 0
    private var cashedAmount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_income)
        initViews()
    }

    private fun initViews() {
        setTitle(R.string.income_title)
        bindClickListeners()
        val fakeLogin = preferences.readPreference(PrefKeys.fakeLoginPref)
        if (fakeLogin) {
            llCashed.visibility = View.GONE
            tvCash.visibility = View.GONE
        }
        loadOverview()
    }

    private fun bindClickListeners() {
        tvCash.setOnClickListener {
            val intent = Intent(this@IncomeActivity,CashActivity::class.java)
            // CashActivity reads this as its starting cashable amount.
            intent.putExtra("cash",cashAmount)
            startActivity(intent)
        }

        llAllIncome.setOnClickListener { startActivity(Intent(this, IncomeRecordListActivity::class.java)) }

        llCashed.setOnClickListener {
            val intent = Intent(this@IncomeActivity,CashRecordListActivity::class.java)
            // CashRecordListActivity shows this value in its list header.
            intent.putExtra("cash",cashedAmount)
            startActivity(intent)
        }
    }

    override fun onRetry() {
        loadOverview()
    }

    private fun showOverview(overview: IncomeOverview) {
        tvAllIncome.text = formatPriceFixed(overview.income)
        tvBalance.text = formatPriceFixed(overview.balance)
        tvCanCash.text = getString(R.string.can_cash, formatPriceFixed(overview.cash))
        val fakeLogin = preferences.readPreference(PrefKeys.fakeLoginPref)
        // Returning before the cashed branch keeps llCashed hidden, since that branch could make
        // it visible again.
        if (fakeLogin) return
        // A cashed total of 0 or less hides the row, which removes the entry into the cash record
        // list.
        if (overview.cashed > 0) {
            llCashed.visibility = View.VISIBLE
            tvCashed.text = formatPriceFixed(overview.cashed)
        } else {
            llCashed.visibility = View.GONE
        }
    }

    private fun loadOverview() {
        loadingLayout.showLoading()
        ApiRepository.loadIncomeOverview()
                .bindUntilDestroy(this)
                .subscribe({
                    loadingLayout.showContent()
                    cashAmount = it.cash
                    cashedAmount = it.cashed
                    incomeLineView.setData(it.week_profit)
                    showOverview(it)
                }, {
                    loadingLayout.showError()
                    ErrorHandler.handle(this, it)
                })
    }
}
