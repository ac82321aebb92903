/*
 * Shows one customer's details, fetched by the "id" extra, and lets the user star the customer,
 * edit and save a memo, and open the order records. loadDetail fetches the data and bindDetail
 * fills the views. The customer field is then replaced by each successful star or memo response,
 * and both the save-button check and finish compare against it. starred keeps the state as it was
 * loaded, so finish reports OK only when the star changed. Keyboard callbacks scroll the content
 * so the save button stays visible.
 */
package com.norvano.czyp.ui.customer.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.norvano.czyp.R
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.engine.imageloader.avatarPlaceholder
import com.norvano.czyp.entity.Customer
import com.norvano.czyp.entity.CustomerDetail
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.activity.BaseLoadingLayoutActivity
import com.norvano.czyp.util.DateTimeUtils
import com.norvano.czyp.util.KeyboardUtils
import com.norvano.czyp.util.Logger
import com.norvano.czyp.util.ScreenUtils
import com.norvano.czyp.util.bindUntilDestroy
import com.norvano.czyp.util.formatCurrencyFixed
import com.jakewharton.rxbinding2.widget.afterTextChangeEvents
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_customer_detail.*

class CustomerDetailActivity : BaseLoadingLayoutActivity() {

    // Stays 0 when the intent has no "id" extra.
    private var customerId: Int = 0

    // Holds the star state as loaded, and finish compares it with the current state.
    private var starred = false

    // This is an empty Customer until the detail arrives.
    private var customer = Customer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_detail)
        setupPage()
    }

    fun setupPage() {
        setTitle(R.string.customer_details)

        // With no intent, nothing is loaded and no listeners are bound.
        if (intent != null) {
            customerId = intent.getIntExtra("id", 0)

            loadDetail()
            bindListeners()
        }
    }

    fun loadDetail() {
        loadingLayout.showLoading()
        ApiRepository.loadCustomerDetail(customerId)
                .bindUntilDestroy(this)
                .subscribe({ detail ->
                    loadingLayout.showContent()
                    starred = detail.user.isStar
                    bindDetail(detail)
                }) { error ->
                    loadingLayout.showError()
                    ErrorHandler.handle(this, error)
                }
    }

    private fun bindDetail(detail: CustomerDetail) {
        this.customer = detail.user
        this.starred = customer.isStar
        ImageLoader(this).load(customer.icon).avatarPlaceholder().into(ivCustomerPic)
        tvCustomerName.text = customer.nickname
        scImportantCustomer.isChecked = customer.isStar
        etMemo.setText(customer.memo)
        // Puts the cursor at the end of the memo.
        etMemo.setSelection(customer.memo.length)
        // customer is already updated here, so the memo matches the saved one and the save button
        // stays hidden.
        updateSaveVisibility(etMemo.text.toString())
        refreshMemoCount()
        tvOrderCount.text = getString(R.string.order_count, detail.order_count)
        tvRecentlyBuyTime.text = DateTimeUtils.formatRelativeDay(customer.last_time)
        // Average is total divided by order count, so 300 over 3 orders shows 100; with zero
        // orders the total is shown, which avoids dividing by zero.
        if (detail.order_count != 0) {
            tvAverageAmount.text = formatCurrencyFixed(customer.total_amount / detail.order_count)
        } else {
            tvAverageAmount.text = formatCurrencyFixed(customer.total_amount)
        }
        tvSingleHighest.text = formatCurrencyFixed(detail.max_price)
        tvTotalAmount.text = formatCurrencyFixed(customer.total_amount)
    }

    private fun refreshMemoCount() {
        val maxLength = resources.getInteger(R.integer.customer_memo_max_length)
        // Shows the characters left: with a limit of 100 and 30 typed, it shows 70.
        tvMemoCount.text = (maxLength - etMemo.length()).toString()
    }

    // The save button shows only for a non-blank memo that differs from the saved one.
    private fun updateSaveVisibility(text: String) {
        if (!text.isBlank() && text != this.customer.memo) {
            tvSave.visibility = View.VISIBLE
        } else {
            tvSave.visibility = View.INVISIBLE
        }
    }

    private fun bindListeners() {
        // The row and the switch both go through toggleStar.
        rlMarkImp.setOnClickListener {
            toggleStar()
        }
        scImportantCustomer.setOnClickListener {
            toggleStar()
        }
        // Every text change recomputes the save button and the counter, and the subscription ends
        // at DESTROY.
        etMemo.afterTextChangeEvents()
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe { event ->
                    updateSaveVisibility(event.editable().toString())
                    refreshMemoCount()
                }
        tvSave.setOnClickListener {
            showLoadingDialog()
            // On success the returned customer replaces the field, so later comparisons use the
            // newly saved memo.
            ApiRepository.updateCustomerMemo(customerId, etMemo.text.toString())
                    .bindUntilDestroy(this)
                    .subscribe({ customer ->
                        this.customer = customer
                        tvSave.visibility = View.INVISIBLE
                        dismissLoadingDialog()
                    }) {
                        dismissLoadingDialog()
                        ErrorHandler.handle(this, it, true)
                    }
        }
        rlRecord.setOnClickListener {
            val intent = Intent(this, OrderRecordActivity::class.java)
            // Uses customer.uid, not customerId, so before the detail loads it sends the empty
            // Customer's uid.
            intent.putExtra("id", customer.uid)
            startActivity(intent)
        }
        container.setOnTouchListener { v, _ ->
            KeyboardUtils.hideKeyboard(v)
            // Returning false lets the touch continue to the container after the keyboard is
            // hidden.
            false
        }
    }

    override fun onRetry() {
        loadDetail()
    }

    // The switch flips at once and is reset to the stored state if the request fails.
    private fun toggleStar() {
        scImportantCustomer.isChecked = !customer.isStar
        ApiRepository.starCustomer(customerId)
                .bindUntilDestroy(this)
                .subscribe({ customer ->
                    this.customer = customer
                }) {
                    // Here customer is the field, since the success parameter is not in scope, so
                    // the switch returns to the last confirmed state.
                    scImportantCustomer.isChecked = customer.isStar
                }
    }

    override fun finish() {
        // Starring and then unstarring leaves the two equal, so no result is set.
        if (starred != customer.isStar) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }

    override fun onKeyboardVisibilityChanged(visible: Boolean) {
        super.onKeyboardVisibilityChanged(visible)
        scrollToSaveButton()
    }

    override fun onKeyboardHeightChanged(height: Int) {
        super.onKeyboardHeightChanged(height)
        scrollToSaveButton()
    }

    // Scrolls the content so the save button stays above the keyboard.
    private fun scrollToSaveButton() {
        val location = IntArray(2)
        tvSave.getLocationOnScreen(location)
        // This is the button's bottom edge in screen coordinates.
        val bottom = location[1] + tvSave.height

        val screenHeight = ScreenUtils.getScreenHeight(this)
        // This is the top of the keyboard on screen.
        val bottomLimit = screenHeight - keyboardHeight
        val translationY: Int
        // Example: a screen of 1920 with a keyboard of 800 gives a limit of 1120; a button bottom
        // of 1200 then scrolls by 80, and a hidden keyboard scrolls by 0.
        if (keyboardShowing && bottomLimit < bottom) {
            translationY = bottom - bottomLimit
        } else {
            translationY = 0
        }
        Logger.log("bottom==" + location[1] + "  translationY===" + translationY + "  mKeyboardHeight==" + keyboardHeight)
        container.smoothScrollBy(0, translationY)
    }

}
