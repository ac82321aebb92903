/*
 * Shows the refunds of one order as a vertical list loaded from the network. onCreate builds the
 * list and its adapter before any data arrives. requestData builds the request from the intent's
 * "id" and "oid" extras. onDataLoaded shows the content and passes the list to the adapter, and
 * onLoadError passes failures to ErrorHandler.
 */
package com.norvano.czyp.ui.order.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.norvano.czyp.R
import com.norvano.czyp.entity.Refund
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.activity.BaseRetryLoadNetDataActivity
import com.norvano.czyp.ui.order.adapter.RefundAdapter
import com.norvano.czyp.util.bindUntilDestroy
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_refund_detail.*

class RefundDetailActivity : BaseRetryLoadNetDataActivity<List<Refund>>() {

    // Created in initViews, so onDataLoaded and onDestroy rely on onCreate having run first.
    lateinit var refundDetailAdapter: RefundAdapter

    override fun onDataLoaded(data: List<Refund>, loadType: Int) {
        loadingLayout.showContent()
        refundDetailAdapter.setItems(data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refund_detail)
        initViews()
    }

    private fun initViews() {
        setTitle(R.string.refund_title)
        rcvRefundList.layoutManager = LinearLayoutManager(this)
        refundDetailAdapter = RefundAdapter()
        rcvRefundList.adapter = refundDetailAdapter
    }

    // Returns a new empty list each time, so no refunds are kept between loads.
    override fun getCachedData(): List<Refund> {
        return ArrayList()
    }

    // Without extras this returns null and builds no request. A missing "id" or "oid" key reads as
    // 0 through Bundle.getInt, and the request is tied to this activity through bindUntilDestroy.
    override fun requestData(): Observable<List<Refund>>? {
        val b = intent.extras
        return if (b != null) {
            val id = b.getInt("id")
            val oid = b.getInt("oid")
            ApiRepository.loadRefunds(id, oid)
                    .bindUntilDestroy(this)
        } else
            null
    }

    override fun onLoadError(throwable: Throwable, isRetry: Boolean) {
        ErrorHandler.handle(this, throwable)
    }

    // The adapter's own request is disposed after the base class has handled destruction.
    override fun onDestroy() {
        super.onDestroy()
        refundDetailAdapter.disposeRequest()
    }
}
