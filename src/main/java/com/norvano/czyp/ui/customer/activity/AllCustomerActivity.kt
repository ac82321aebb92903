/*
 * Shows the customer list held in an AllCustomerFragment and lets the user sort it by buy amount,
 * buy count or last buy time. The sortField and sortOrder fields are the only sort state. Each
 * header tap runs toggleSort, then updateSortViews to redraw the header, then applySort to push
 * the state into the fragment. The title search action opens SearchCustomerActivity, and an OK
 * result from it closes this screen with OK as well.
 */
package com.norvano.czyp.ui.customer.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.norvano.czyp.R
import com.norvano.czyp.entity.Customer
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.ui.customer.fragment.AllCustomerFragment
import kotlinx.android.synthetic.main.activity_all_customer.*

class AllCustomerActivity : BaseActivity() {

    // The list starts sorted by buy amount, descending, which matches toggleSort's rule that a
    // newly chosen field starts descending.
    private var sortField = Customer.BUY_AMOUNT
    private var sortOrder = Customer.DESC
    // The fragment is looked up on first access, which happens in initViews after setContentView;
    // any earlier access would find no fragment and the cast would fail.
    val fragment by lazy { supportFragmentManager.findFragmentById(R.id.llContent) as AllCustomerFragment }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_customer)
        initViews()
    }
    // The starting sort is drawn and sent to the fragment before any click can change it.
    private fun initViews() {
        setupTitleAndSearch()
        updateSortViews()
        applySort()
        bindSortClicks()
    }

    private fun setupTitleAndSearch() {
        setTitle(R.string.all_customer)
        addTitleAction(R.mipmap.ic_common_search, View.OnClickListener {
            // Request code 1003 is the only code onActivityResult acts on.
            startActivityForResult(Intent(this, SearchCustomerActivity::class.java), 1003)
        })
    }

    private fun applySort() {
        fragment.setSortType(sortField)
        fragment.setSortOrder(sortOrder)
    }

    private fun bindSortClicks() {
        llBuyAmount.setOnClickListener {
            toggleSort(Customer.BUY_AMOUNT)
            updateSortViews()
            applySort()
        }
        llBuyCount.setOnClickListener {
            toggleSort(Customer.BUY_COUNT)
            updateSortViews()
            applySort()
        }
        llBuyLastTime.setOnClickListener {
            toggleSort(Customer.LAST_BUY_TIME)
            updateSortViews()
            applySort()
        }
    }

    // Tapping the active field flips the order; a new field starts descending.
    private fun toggleSort(sortType: Int) {
        // Example: with BUY_AMOUNT/DESC, tapping amount gives BUY_AMOUNT/ASC, and tapping count
        // then gives BUY_COUNT/DESC.
        if (sortField == sortType) {
            sortOrder = if (sortOrder == Customer.DESC) Customer.ASC else Customer.DESC
        } else {
            sortField = sortType
            sortOrder = Customer.DESC
        }
    }

    private fun updateSortViews() {
        tvAmountSort.isSelected = sortField == Customer.BUY_AMOUNT
        tvCountSort.isSelected = sortField == Customer.BUY_COUNT
        tvLastTimeSort.isSelected = sortField == Customer.LAST_BUY_TIME
        // All arrows are hidden first, so only the active field's arrow ends up visible.
        ivAmountOrder.visibility = View.GONE
        ivCountOrder.visibility = View.GONE
        ivLastTimeOrder.visibility = View.GONE

        if (sortField == Customer.BUY_AMOUNT) {
            ivAmountOrder.visibility = View.VISIBLE
            ivAmountOrder.setOrderIcon()
        } else if (sortField == Customer.BUY_COUNT) {
            ivCountOrder.visibility = View.VISIBLE
            ivCountOrder.setOrderIcon()
        } else {
            ivLastTimeOrder.visibility = View.VISIBLE
            ivLastTimeOrder.setOrderIcon()
        }
    }

    // Reads the activity's sortOrder, so any value other than ASC shows the descending icon.
    private fun ImageView.setOrderIcon() {
        if (sortOrder == Customer.ASC) {
            setImageResource(R.mipmap.ic_asc)
        } else {
            setImageResource(R.mipmap.ic_desc)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The OK result is passed up to the caller before closing; other result or request codes
        // are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1003) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

}
