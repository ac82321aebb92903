/*
 * Lets the user enter a withdrawal amount, checks it against fixed bounds and the cashable amount,
 * and submits it after a confirmation dialog. The starting cashable amount comes from the "cash"
 * intent extra. Each time the amount field gains focus, checkCashStatus replaces that amount and
 * the allowed flag. Every text change converts the input with yuanToCents into inputMoney and
 * calls refreshCashView, which alone sets the button state and the hint. Confirming shows a
 * loading dialog and calls submitCash, which dismisses it either way and finishes the screen only
 * on success.
 */
package com.norvano.czyp.ui.income.activity

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Toast
import com.norvano.czyp.R
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.util.bindUntilDestroy
import com.norvano.czyp.util.formatCurrencyFixed
import com.norvano.czyp.util.formatPriceFixed
import com.norvano.czyp.util.parseFloatOrDefault
import com.norvano.czyp.util.yuanToCents
import com.jakewharton.rxbinding2.widget.afterTextChangeEvents
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_cash.*

class CashActivity : BaseActivity() {

    // Upper limit for a withdrawal, in the same units as inputMoney. It starts from the intent
    // extra and is overwritten by every successful loadCashInfo.
    private var cashableMoney = 0
    private var inputMoney = 0
    // When false, refreshCashView disables the button before any other check. Only a later
    // successful loadCashInfo can set it back to true.
    private var cashAllowed: Boolean = true // 后台允许请求体现

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cash)
        initViews()
    }

    private fun initViews() {
        setTitle(R.string.cash)
        bindListeners()
        // Stays 0 when the caller passes no "cash" extra. IncomeActivity passes its cashAmount
        // here.
        cashableMoney = intent.getIntExtra("cash", 0)  // args usable money
    }

    private fun bindListeners() {
        etCashMoney.afterTextChangeEvents()
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .observeOn(AndroidSchedulers.mainThread())
                .onTerminateDetach()
                .subscribe { event ->
                    inputMoney = yuanToCents(event.editable().toString().parseFloatOrDefault(0f)) // init input money
                    refreshCashView()
                }

        tvCash.setOnClickListener { showConfirmDialog() }
        etCashMoney.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // A fresh status request goes out on every focus gain, so leaving and re-entering
                // the field repeats it.
                loadCashInfo()
            }
        }

        ivCashHelp.setOnClickListener { showMessage(getString(R.string.cash_help)) }
    }

    private fun refreshCashView() {
        // Checks run in a fixed order and the first match wins: not allowed, blank, outside
        // cashLeft..cashRight, above cashableMoney, otherwise valid. For example, with
        // cashableMoney 300, an inputMoney of 50 shows the range error, 400 shows the exceed hint
        // and 250 enables tvCash.
        if (!cashAllowed) {
            tvCash.isEnabled = false
            tvCashHint.setText(R.string.cash_exceed_hint)
            tvCashHint.isEnabled = false
            ivCashHelp.visibility = View.GONE
            return
        }
        // Tests the raw text rather than inputMoney, so an empty field shows the neutral hint
        // instead of the range error.
        if (etCashMoney.text.toString().isBlank()) {
            tvCash.isEnabled = false
            tvCashHint.text = getString(R.string.can_cash_money, formatPriceFixed(cashableMoney))   // 可提现金额
            tvCashHint.isEnabled = true
            ivCashHelp.visibility = View.VISIBLE
        } else if (inputMoney < cashLeft || inputMoney > cashRight) {
            tvCash.isEnabled = false
            tvCashHint.setText(R.string.cash_money_error_hint) // 提现金额不正确(100-500000)
            tvCashHint.isEnabled = false
            ivCashHelp.visibility = View.GONE
        } else if (inputMoney > cashableMoney) {
            tvCash.isEnabled = false
            tvCashHint.setText(R.string.cash_money_exceed_hint) // 提现金额超额
            tvCashHint.isEnabled = false
            ivCashHelp.visibility = View.GONE
        } else {
            tvCash.isEnabled = true
            tvCashHint.text = getString(R.string.can_cash_money, formatPriceFixed(cashableMoney))   // 可提现金额
            tvCashHint.isEnabled = true
            ivCashHelp.visibility = View.VISIBLE
        }
    }

    // Inclusive bounds for inputMoney: 100 and 500000 themselves pass.
    private val cashLeft = 100
    private val cashRight = 500000

    private fun showConfirmDialog() {
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.input_cash_money, formatCurrencyFixed(inputMoney)))
                .setPositiveButton(R.string.common_ok, { di, _ ->
                    showLoadingDialog()
                    submitCash()
                    di.dismiss()
                })
                .setNegativeButton(R.string.common_cancel, { di, _ -> di.dismiss() })
                .create()
                .show()
    }

    /**
     * load cash info
     */
    private fun loadCashInfo() {
        ApiRepository.checkCashStatus()
                .bindUntilDestroy(this)
                .subscribe({
                    // first is the cashable amount and second is the server's exceed flag, so
                    // withdrawing is allowed while it is false. On error both keep their earlier values.
                    cashAllowed = !it.second
                    cashableMoney = it.first
                    refreshCashView()
                }, {
                    // errors are ignored
                })
    }

    private fun submitCash() {
        // On success the server's string is shown as a toast and the screen finishes. On failure
        // the error text is shown through showMessage and the screen stays open for another try.
        ApiRepository.addCash(inputMoney)
                .bindUntilDestroy(this)
                .subscribe({ t: String ->
                    dismissLoadingDialog()
                    Toast.makeText(this, t, Toast.LENGTH_SHORT).show()
                    finish()
                }, { t: Throwable ->
                    dismissLoadingDialog()
                    ErrorHandler.handle(this, t, false) {
                        showMessage(it)
                        true
                    }
                })
    }

    private fun showMessage(message: String?) {
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.know, { di, _ -> di.dismiss() })
                .create()
                .show()
    }

}
