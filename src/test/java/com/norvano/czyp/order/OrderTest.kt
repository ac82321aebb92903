/*
 * Drives the order screens end to end against the test server, signed in before each test. Most
 * tests enter through Home's shop tab and the orders entrance. They then move between screens by
 * building whatever activity the last tap started. waitFor gates every step on asynchronous
 * loading. Tab indexes and tabStatuses must stay aligned, because tabFragment picks fragments by
 * the status argument. Two tests bind custom views directly, and one swaps the computation
 * scheduler, which resetSchedulers restores after each test.
 */
package com.norvano.czyp.order

import android.app.Activity
import android.os.Looper
import android.view.ContextThemeWrapper
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.norvano.czyp.R
import com.norvano.czyp.TestServer
import com.norvano.czyp.entity.Order
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.net.http.client.HttpClientManager
import com.norvano.czyp.ui.home.HomeActivity
import com.norvano.czyp.ui.order.activity.ExpressListActivity
import com.norvano.czyp.ui.order.activity.OrderDetailActivity
import com.norvano.czyp.ui.order.activity.OrderListActivity
import com.norvano.czyp.ui.order.activity.RefundDetailActivity
import com.norvano.czyp.ui.order.activity.SearchOrderActivity
import com.norvano.czyp.ui.order.fragment.OrderListFragment
import com.norvano.czyp.ui.order.widget.ExpressInfoView
import com.norvano.czyp.ui.order.widget.OrderDetailHeaderView
import com.norvano.czyp.ui.shop.ShopFragment
import com.norvano.czyp.util.formatCurrencyFixed
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp") // a screen tall enough to lay out every detail row
class OrderTest {

    @Before
    fun signIn() {
        TestServer.start()
        ApiRepository.loginWithPassword(TestServer.MOBILE, TestServer.PASSWORD).blockingFirst()
    }

    @After
    fun resetSchedulers() = RxJavaPlugins.reset()

    /** The order statuses of the list's tabs, left to right. */
    private val tabStatuses = intArrayOf(3, 4, 1, 5, 6)

    /** Builds the activity the last started intent of [from] resolves to (explicit or implicit). */
    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        // The class name comes from the package manager, not from the intent's component, so
        // implicit intents that carry only an action resolve too.
        val name = from.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        // setup() takes the activity through create, start and resume, so its views exist by the
        // time it is returned.
        return Robolectric.buildActivity(Class.forName(name) as Class<T>, intent).setup().get()
    }

    /** The start: Home, its Shop tab, the orders entrance. */
    private fun openOrderList(): OrderListActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Page 1 of the home pager is the shop tab, and its fragment needs a view before the
        // orders entrance can be clicked.
        home.findViewById<ViewPager>(R.id.content).currentItem = 1
        TestServer.waitFor { home.supportFragmentManager.fragments.any { it is ShopFragment && it.view != null } }
        home.findViewById<View>(R.id.entranceOrders).performClick()
        return next(home)
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun rows(list: RecyclerView?): List<View> {
        // Only laid-out children count as rows, so the list must have bound at least one. The tall
        // screen from @Config lets every row of these small lists be laid out.
        TestServer.waitFor { list!!.adapter != null && list.childCount > 0 }
        return (0 until list!!.childCount).map { list.getChildAt(it) }
    }

    /**
     * Gives adapter data, not views. Callers use its indexes as child indexes, which match while
     * the list sits at its top.
     */
    private fun orders(fragment: OrderListFragment) = fragment.orderListAdapter.getItems()

    private fun tabFragment(list: OrderListActivity, tab: Int): OrderListFragment {
        list.findViewById<ViewPager>(R.id.vpContent).currentItem = tab
        // The pager can keep neighbouring tabs' fragments alive, so the fragment is chosen both by
        // its status argument and by being the visible one.
        val f = list.supportFragmentManager.fragments.filterIsInstance<OrderListFragment>()
                .first { it.arguments!!.getInt("status") == tabStatuses[tab] && it.userVisibleHint }
        // The wait also requires orders, so this helper only suits tabs the server seeds with at
        // least one order.
        TestServer.waitFor { !f.isLoading && f.view != null && orders(f).isNotEmpty() }
        return f
    }

    private fun openDetail(list: OrderListActivity, tab: Int, orderId: Int): OrderDetailActivity {
        val f = tabFragment(list, tab)
        rows(f.recyclerView)[orders(f).indexOfFirst { it.id == orderId }].performClick()
        val detail = next<OrderDetailActivity>(list)
        // The order item view appears only once the detail has loaded and bound.
        TestServer.waitFor { detail.findViewById<View>(R.id.viewOrderItem) != null }
        return detail
    }

    private fun searchResult(search: SearchOrderActivity) =
            search.supportFragmentManager.fragments.filterIsInstance<OrderListFragment>().singleOrNull()

    private fun steps(root: View) = root.findViewById<ViewGroup>(R.id.lLCollapse)

    private fun stepText(root: View, i: Int) = text(steps(root).getChildAt(i), R.id.tvExpressStatus)

    /** Taps the tracking steps and gives the arrow it then shows. */
    private fun toggle(root: View): Int {
        steps(root).performClick()
        // createdFromResId tells which mipmap the arrow drawable was made from, so callers compare
        // it with R.mipmap ids.
        return shadowOf(steps(root).getChildAt(0).findViewById<ImageView>(R.id.ivExpend).drawable).createdFromResId
    }

    @Test
    fun tabsMapStatusesToOverviewCountsAndListThoseOrders() {
        val list = openOrderList()
        val tabs = list.findViewById<TabLayout>(R.id.tlSaleOrder)
        // Waiting for the fifth tab's custom view means all five tabs have been built.
        TestServer.waitFor { tabs.getTabAt(4)?.customView != null }
        val expected = listOf("待发货" to 3, "待收货" to 3, "待付款" to 2, "已完成" to 4, "已退款" to 1)
        // Each count is checked twice: as the tab's label and as the size of that tab's list.
        // Every listed order must carry the tab's status.
        expected.forEachIndexed { i, (title, count) ->
            val tab = tabs.getTabAt(i)!!.customView!!
            assertEquals(title, text(tab, R.id.tvSaleOrderStatus))
            assertEquals(count.toString(), text(tab, R.id.tvSaleOrderCount))
            val f = tabFragment(list, i)
            assertEquals(count, orders(f).size)
            assertTrue(orders(f).all { it.status == tabStatuses[i] })
        }
        // pulling the last tab down loads its orders again and ends refreshing
        val f = tabFragment(list, 4)
        // Emptying the adapter first proves that the pull reloads from the server rather than
        // keeping old rows.
        f.orderListAdapter.setItems(emptyList())
        pull(f)
        assertEquals(listOf(1013), orders(f).map { it.id })
    }

    /** Pulls the list down, as a swipe does, and waits until refreshing ends. */
    private fun pull(f: OrderListFragment) {
        val srl = f.refreshLayout
        // Setting isRefreshing alone does not call the listener. Reflection reads
        // SwipeRefreshLayout's private mListener so onRefresh runs as it would after a swipe.
        srl.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Returns only once the fragment itself has turned refreshing off after its load.
        TestServer.waitFor { !srl.isRefreshing }
    }

    @Test
    fun aTabThatFailedToLoadLoadsOnTheNextPull() {
        // Dropping the session cookies makes the first tab's initial load fail.
        HttpClientManager.getInstance().cookieStore.removeAll()
        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val f = list.supportFragmentManager.fragments.filterIsInstance<OrderListFragment>().first { it.userVisibleHint }
        TestServer.waitFor { f.view != null && f.multiStateView.currentState == 3 }
        // The failure must have cleared the loading flag, so the next pull can start a load.
        assertFalse(f.isLoading)
        // Signing in again restores the session before the pull.
        signIn()
        pull(f)
        // The first tab lists status 3, seeded with three orders, matching the count in the tab
        // test.
        assertEquals(3, orders(f).size)
    }

    @Test
    fun searchListsTheMatchingOrdersWithTheirStatus() {
        val list = openOrderList()
        // The first child of the title bar's right area opens the search screen.
        list.findViewById<ViewGroup>(R.id.titleBarRight).getChildAt(0).performClick()
        val search = next<SearchOrderActivity>(list)
        val field = search.findViewById<EditText>(R.id.etSearch)
        // One search is by order number and one by receiver name. Each wait lasts until the first
        // row is the expected order, because the result fragment may be reused between searches.
        for ((word, id) in listOf("CZ18061400105" to 1010, "陈静" to 1011)) {
            field.setText(word)
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            TestServer.waitFor { searchResult(search) != null }
            val f = searchResult(search)!!
            TestServer.waitFor { !f.isLoading && orders(f).isNotEmpty() && orders(f).first().id == id }
        }
        val f = searchResult(search)!!
        assertEquals(listOf(1011, 1007), orders(f).map { it.id })
        // mapNotNull skips rows that have no status view.
        val statuses = rows(f.recyclerView).mapNotNull { it.findViewById<TextView>(R.id.tvOrderStatus) }
        assertTrue(statuses.all { it.visibility == View.VISIBLE })
        assertEquals(listOf("待付款", "待收货"), statuses.map { it.text.toString() })
    }

    @Test
    fun detailShowsTheUnpaidOrderAndOpensCustomerAndProduct() {
        // Tab 2 lists status 1, which holds unpaid order 1011.
        val detail = openDetail(openOrderList(), 2, 1011)
        val shown = detail.window.decorView
        assertEquals("待付款", text(shown, R.id.tvOrderStatus))
        // 30 minutes from the order's time, by the server's clock (the seed's times follow its start)
        val unpaid = ApiRepository.loadOrder(1011).blockingFirst()
        // With now − ct = 450,000 ms (7.5 minutes), left = (1,800,000 − 450,000) / 60,000 = 22 by
        // integer division. The check accepts 22 or 23, so either rounding passes.
        val left = (30 * 60_000 - (unpaid.now - unpaid.ct)) / 60_000
        assertTrue(text(shown, R.id.tvOrderPayCountdown) in
                (left..left + 1).map { "剩余${it}分钟未付款将自动关闭订单" })
        assertEquals("订单编号：CZ18061400117", text(shown, R.id.tvOrderNum))
        // An unpaid order has no pay time, so that row is gone.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvPayTime).visibility)
        assertEquals("收货人：陈静 15112340005", text(shown, R.id.tvOrderReceiverName))
        assertEquals("收货地址：北京市北京市朝阳区望京街道阜通东大街6号院2号楼", text(shown, R.id.tvOrderAddress))
        assertEquals("云南小粒咖啡豆 454g", text(shown, R.id.tvGoodName))
        assertEquals("x1", text(shown, R.id.tvGoodsCount))
        // Amounts go through formatCurrencyFixed in the same integer form the screen formats, so
        // the test does not hard-code the currency layout.
        assertEquals("实付款：" + formatCurrencyFixed(7800), text(shown, R.id.tvOrderActuallyPaid))
        assertEquals("预计收益：" + formatCurrencyFixed(1100), text(shown, R.id.tvOrderProfit))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvOrderShareFee).visibility)

        detail.findViewById<View>(R.id.llCustomerDetails).performClick()
        val customer = shadowOf(detail).nextStartedActivity
        // The customer screen receives the customer id as the "id" extra and is found by resolving
        // the intent, not by a class reference.
        assertEquals(5005, customer.getIntExtra("id", 0))
        assertEquals("com.norvano.czyp.ui.customer.activity.CustomerDetailActivity",
                detail.packageManager.resolveActivity(customer, 0)!!.activityInfo.name)
        detail.findViewById<View>(R.id.viewOrderItem).performClick()
        val product = shadowOf(detail).nextStartedActivity
        // The product detail opens through an action string, with product 233's id as an extra.
        assertEquals("com.norvano.czyp.VIEW_PRODUCT_DETAIL", product.action)
        assertEquals(233, product.getIntExtra("id", 0))
    }

    @Test
    fun parcelsShowCarrierNumberStatusAndStepsThatExpandAndCollapse() {
        // Tab 0 lists status 3, which holds order 1008 with one parcel.
        val detail = openDetail(openOrderList(), 0, 1008)
        val shown = detail.window.decorView
        assertEquals("该订单共分1个包裹发出", text(shown, R.id.tvExpCount))
        detail.findViewById<View>(R.id.llMultipleExp).performClick()
        val express = next<ExpressListActivity>(detail)
        // single() also fails the test if more than one parcel row is shown.
        val parcel = rows(express.findViewById<RecyclerView>(R.id.rcvExpressList)).single()
        assertEquals("物流公司：韵达快递", text(parcel, R.id.tvExpressName))
        assertEquals("运单编号：YD4300918273", text(parcel, R.id.tvExpressNum))
        assertEquals("物流状态：运输中", text(parcel, R.id.tvExpressStatus))
        assertEquals("已揽收", stepText(parcel, 0))
        assertEquals(1, parcel.findViewById<ViewGroup>(R.id.llGoodInfo).childCount)
        // The first tap expands the steps and shows the up arrow, and the second collapses them
        // and shows the down arrow.
        assertEquals(listOf(R.mipmap.ic_up, R.mipmap.ic_down), (1..2).map { toggle(parcel) })
    }

    @Test
    fun trackingStepsAreReplacedAndCollapsedOnRebind() {
        val express = ApiRepository.loadExpressDetails(1002).blockingFirst().single()
        // The theme wrapper lets the view inflate attributes from the app theme outside any
        // activity.
        val view = ExpressInfoView(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        view.setExpressInfoView(express)
        // After the first bind the steps expand on one tap.
        assertEquals(R.mipmap.ic_up, toggle(view))
        view.setExpressInfoView(express)
        // Rebinding replaces the three steps instead of appending a second set. It also resets the
        // expanded state, so the next tap shows the up arrow again.
        assertEquals(3, steps(view).childCount)
        assertEquals(listOf("已签收，签收人：门卫代收", "【上海市】快递员正在派件", "已揽收"), (0..2).map { stepText(view, it) })
        assertEquals(R.mipmap.ic_up, toggle(view))
    }

    @Test
    fun paymentCountdownOfTheLastBoundOrderStopsAtItsLastMinute() {
        val scheduler = TestScheduler()
        // Interval timers now move only when advanceTimeTo is called. resetSchedulers undoes this
        // after the test.
        RxJavaPlugins.setComputationSchedulerHandler { scheduler }
        val order: Order = ApiRepository.loadOrder(1012).blockingFirst()
        val header = OrderDetailHeaderView(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        // bound first with 20 minutes left, whose countdown the second bind ends
        header.bindOrder(Pair(order.apply { now = ct + 10 * 60_000 }, emptyList()))
        order.now = order.ct + 28 * 60_000 + 30_000 // 1.5 minutes left
        // The second bind leaves 1.5 minutes, so the label shows 1 at first.
        header.bindOrder(Pair(order, emptyList()))
        // At minutes 0, 1, 3 and 6 the label reads 1, 0, 0, 0. It never shows the first bind's
        // 20-minute countdown again, and it never goes below zero.
        val labels = listOf(0L, 1L, 3L, 6L).map { minutes ->
            scheduler.advanceTimeTo(minutes, TimeUnit.MINUTES)
            // Idling the main looper delivers ticks observed on the main thread to the view.
            shadowOf(Looper.getMainLooper()).idle()
            text(header, R.id.tvOrderPayCountdown)
        }
        assertEquals(listOf(1, 0, 0, 0).map { "剩余${it}分钟未付款将自动关闭订单" }, labels)
    }

    @Test
    fun refundHistoryShowsRepliesAmountsCountdownAndImages() {
        val list = openOrderList()
        // Tab 1 lists status 4, where order 1006 has a pending refund.
        val detail = openDetail(list, 1, 1006)
        val shown = detail.window.decorView
        assertEquals("身份证号：310115********2846", text(shown, R.id.tvOrderIcCard))
        assertEquals("退款待买家处理", text(shown, R.id.tvRefundStatus))
        detail.findViewById<View>(R.id.tvRefundStatus).performClick()
        val refunds = rows(next<RefundDetailActivity>(detail).findViewById<RecyclerView>(R.id.rcvRefundList))
        assertEquals(listOf("平台已回复，等待买家处理", "买家发起退款申请"), refunds.map { text(it, R.id.tvRefundTp) })
        // The hours and minutes left depend on the current time, so only the form of this line is
        // checked.
        assertTrue(text(refunds[0], R.id.tvRefundAutoReplay).matches(Regex("买家需在14天\\d+小时\\d+分内处理，逾期退款自动关闭")))
        assertEquals(View.GONE, refunds[1].findViewById<View>(R.id.tvRefundAutoReplay).visibility)
        assertEquals("退款金额：" + formatCurrencyFixed(25800), text(refunds[1], R.id.tvRefundAmount))

        // Tab 4 lists status 6, which holds refunded order 1013.
        val refunded = openDetail(list, 4, 1013)
        refunded.findViewById<View>(R.id.tvRefundStatus).performClick()
        val history = next<RefundDetailActivity>(refunded)
        val rows = rows(history.findViewById<RecyclerView>(R.id.rcvRefundList))
        assertEquals("平台回复：退款成功", text(rows[0], R.id.tvRefundTp))
        val images = rows[1].findViewById<ViewGroup>(R.id.llRefundImg)
        assertEquals(2, images.childCount)
        images.getChildAt(1).findViewById<View>(R.id.ivRefundImg).performClick()
        val preview = shadowOf(history).nextStartedActivity
        assertEquals("com.norvano.czyp.VIEW_IMAGE_PREVIEW", preview.action)
        // Tapping the second image opens the preview at position 1.
        assertEquals(1, preview.getIntExtra("position", -1))
    }
}
