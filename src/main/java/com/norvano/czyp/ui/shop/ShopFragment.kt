/*
 * Shows the shop's header and its entrance buttons. The layout is set in initView, the buttons get
 * their handlers once the view exists, and every resume reloads the home data and fills the header
 * and the orders badge from it. Each entrance starts its screen with a plain intent, except
 * invite, which shares through OpenShopShareImpl. Load errors go to ErrorHandler.
 */
package com.norvano.czyp.ui.shop

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.norvano.czyp.R
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.engine.share.OpenShopShareImpl
import com.norvano.czyp.entity.Home
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.fragment.BaseFragment
import com.norvano.czyp.ui.customer.CustomerServiceActivity
import com.norvano.czyp.ui.customer.activity.CustomerListActivity
import com.norvano.czyp.ui.income.activity.IncomeActivity
import com.norvano.czyp.ui.order.activity.OrderListActivity
import com.norvano.czyp.ui.setting.ShopSettingActivity
import com.norvano.czyp.util.DateTimeUtils
import com.norvano.czyp.util.GrowingTracker
import com.norvano.czyp.util.bindUntilDetach
import kotlinx.android.synthetic.main.fragment_shop.*

/**
 * Home's second tab: the shop's header and the entrances to the shop's screens.
 */
class ShopFragment : BaseFragment() {

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The synthetic view properties used in bindClickListeners and showHome resolve against
        // this layout, so it must be set before onViewCreated runs.
        setContentView(R.layout.fragment_shop)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on each return, so the header and the pending-order badge follow the edits and
        // orders made in the other screens.
        loadHome()
    }

    private fun bindClickListeners() {
        entranceOrders.setOnClickListener { startActivity(Intent(context, OrderListActivity::class.java)) }
        entranceCustomers.setOnClickListener { startActivity(Intent(context, CustomerListActivity::class.java)) }
        entranceIncome.setOnClickListener { startActivity(Intent(context, IncomeActivity::class.java)) }
        entranceShopSetting.setOnClickListener { startActivity(Intent(context, ShopSettingActivity::class.java)) }
        entranceInvite.setOnClickListener { share(OpenShopShareImpl()) }
        entranceCustomerService.setOnClickListener { startActivity(Intent(context, CustomerServiceActivity::class.java)) }
    }

    private fun loadHome() {
        // loadHome also caches the shop's id, name, logo and invite code that sharing reads.
        ApiRepository.loadHome().bindUntilDetach(this).subscribe({ home ->
            showHome(home)
        }, { throwable ->
            ErrorHandler.handle(requireContext(), throwable)
        })
    }

    private fun showHome(home: Home) {
        val info = home.info
        // The tracker receives the shop id and name on every load, not only the first.
        GrowingTracker.setShopInfo(info.id, info.name)
        // The placeholder shows while the logo loads.
        ImageLoader(this).load(info.logo)
                .placeholder(R.mipmap.default_shop_logo)
                .into(shopLogo)
        shopName.text = info.name
        shopNotice.text = info.notice
        shopOpenTime.text = getString(R.string.open_shop_time, DateTimeUtils.formatDate(info.ot))
        entranceOrders.badge = home.pendingOrderCount
    }
}
