/*
 * Shows the express entries for one order in a vertical list. The order id comes from the "id"
 * intent extra, and requestData builds the network request from it. The base activity's hooks
 * supply an empty cached list, take the loaded list into the adapter and pass errors to
 * ErrorHandler.
 */
package com.norvano.czyp.ui.order.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.norvano.czyp.R
import com.norvano.czyp.entity.Express
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.activity.BaseRetryLoadNetDataActivity
import com.norvano.czyp.ui.order.adapter.ExpressAdapter
import com.norvano.czyp.util.DividerUtils
import com.norvano.czyp.util.bindUntilDestroy
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_express_list.*
import java.util.ArrayList

class ExpressListActivity : BaseRetryLoadNetDataActivity<List<Express>>() {

    private var orderId: Int = 0
    private lateinit var mAdapter: ExpressAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_express_list)
        // A missing "id" extra yields 0, which is then sent as the order id.
        orderId = intent.getIntExtra("id", 0)
        initView()
    }

    private fun initView() {
        setTitle(R.string.express_title)
        rcvExpressList.layoutManager = LinearLayoutManager(this)
        mAdapter = ExpressAdapter()
        rcvExpressList.adapter = mAdapter
        DividerUtils.addDivider(rcvExpressList, R.drawable.express_item_divider, false)
    }

    /**
     * No cache is kept, so each call returns a new empty list.
     */
    override fun getCachedData(): List<Express> {
        return ArrayList<Express>()
    }

    override fun requestData(): Observable<List<Express>> =
            ApiRepository.loadExpressDetails(orderId)
                    .bindUntilDestroy(this)

    /**
     * Replaces the adapter's items with the whole loaded list; position is not used.
     */
    override fun onDataLoaded(data: List<Express>, position: Int) {
        loadingLayout.showContent()
        mAdapter.setItems(data)
    }

    override fun onLoadError(throwable: Throwable, isCacheData: Boolean) {
        ErrorHandler.handle(this, throwable)
    }
}
