/*
 * Lists starred customers page by page, through the base class's paging, which calls requestPage.
 * There is no cached source, so every page comes from the network. An OK result for request code
 * 1003 marks the list as changed and reloads it from the first page, and finish then reports OK so
 * the caller can refresh too.
 */
package com.norvano.czyp.ui.customer.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.norvano.czyp.R
import com.norvano.czyp.entity.Customer
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.activity.AdvancedSrlIndexPageActivity
import com.norvano.czyp.ui.customer.adapter.CustomerVerAdapter
import com.norvano.czyp.util.DividerUtils
import com.norvano.czyp.util.bindUntilDestroy

import io.reactivex.Observable

class AllImpCustomerActivity : AdvancedSrlIndexPageActivity<List<Customer>, Customer>() {

    /**
     * Once set, this flag stays true until the activity closes.
     */
    private var changed: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.important_customer)
        setTitleDividerVisible(true)

        // Sets the layout shown when the list is empty.
        loadingLayout.setLayout(R.layout.empty_all_customer, 2)
        (listAdapter as CustomerVerAdapter?)?.displayType = Customer.BUY_AMOUNT
    }

    override fun initSubclassViews() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = CustomerVerAdapter()
        DividerUtils.addDivider(recyclerView, R.drawable.common_item_divider)
    }

    override fun createCachedSource(): Observable<List<Customer>>? {
        // Returning null means there is no cached source, so the data comes only from requestPage.
        return null
    }

    override fun requestPage(pageNum: Int, pageSize: Int): Observable<List<Customer>>? {
        // The repository returns a pair, and only its second element is used as the page's items.
        return ApiRepository.loadStarredCustomers(pageNum, pageSize)
                .bindUntilDestroy(this)
                .map { pair -> pair.second }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1003) {
            changed = true
            // Reloads from the first page, so the list reflects whatever changed in the child
            // screen.
            loadFirstPage(false)
        }
    }

    override fun finish() {
        // The result is set just before the base finish runs, so the caller receives it whichever
        // way the screen closes.
        if (changed) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }
}
