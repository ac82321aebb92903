/*
 * Drives the customer screens end to end under Robolectric against the local API server. Each test
 * compares what a screen lists and shows with what ApiRepository returns for the same request.
 * Screens are opened by clicks, as a user would open them, and then started through next().
 * Answers arrive off the main thread and are awaited with TestServer.waitFor. Tests that change
 * server data, such as the star and the memo, restore it in a finally block.
 */
package com.norvano.czyp.customer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.norvano.czyp.R
import com.norvano.czyp.TestServer
import com.norvano.czyp.entity.Customer
import com.norvano.czyp.entity.Order
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.adapter.BaseRecyclerAdapter
import com.norvano.czyp.ui.base.widget.rvheader.RecyclerViewWithHeaderAndFooter
import com.norvano.czyp.ui.customer.activity.AllCustomerActivity
import com.norvano.czyp.ui.customer.activity.AllImpCustomerActivity
import com.norvano.czyp.ui.customer.activity.AllNewCustomerActivity
import com.norvano.czyp.ui.customer.activity.CustomerDetailActivity
import com.norvano.czyp.ui.customer.activity.CustomerListActivity
import com.norvano.czyp.ui.customer.activity.OrderRecordActivity
import com.norvano.czyp.ui.customer.activity.SearchCustomerActivity
import com.norvano.czyp.ui.home.HomeActivity
import com.norvano.czyp.util.IntentFactory
import com.norvano.czyp.util.formatCurrencyFixed
import com.norvano.czyp.util.formatPrice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomerTest {

    /**
     * Runs before every test; blockingFirst waits for the login so the session exists before any
     * screen asks for data.
     */
    @Before
    fun signIn() {
        TestServer.start()
        ApiRepository.loginWithPassword(TestServer.MOBILE, TestServer.PASSWORD).blockingFirst()
    }

    /** From the start: home, its Shop tab, the customers entrance. */
    private fun openOverview(): CustomerListActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Page 1 is the Shop tab; idling lets its fragment create its views so that
        // entranceCustomers can be found.
        home.findViewById<ViewPager>(R.id.content).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        home.findViewById<View>(R.id.entranceCustomers).performClick()
        val overview = next(home) as CustomerListActivity
        // The two lists load separately, so either may still be empty when the other is filled.
        TestServer.waitFor { items<Customer>(overview, R.id.rcvNew).isNotEmpty() && items<Customer>(overview, R.id.rcvImportant).isNotEmpty() }
        return overview
    }

    /**
     * Kept so a result can be delivered back with the same intent the caller started the screen
     * with.
     */
    private var lastIntent: Intent? = null

    /** Starts the activity [from] asked for, after checking the manifest resolves its intent. */
    private fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity.also { lastIntent = it }
        // Resolving through the package manager fails here, through !!, when the manifest does not
        // declare the target; a direct class start would not catch that.
        val name = from.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(name) as Class<Activity>, Intent(intent)).setup().get()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> items(a: Activity, list: Int = R.id.recyclerView): List<T> {
        val rv = a.findViewById<RecyclerView>(list) ?: return emptyList()
        val adapter = if (rv is RecyclerViewWithHeaderAndFooter) rv.innerAdapter else rv.adapter
        return (adapter as BaseRecyclerAdapter<T>?)?.items ?: emptyList()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun row(a: Activity, list: Int, position: Int): View {
        val rv = a.findViewById<RecyclerView>(list)
        // Scrolling brings the row into layout so its holder exists after idling. Scrolling to the
        // last row also triggers the list's next-page load, which the paging test relies on.
        rv.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Asks the server directly with the screens' page size of 10. Sort codes 1, 2 and 3 are
     * amount, count and last time, as the header test shows, and the new-customer list uses sort 3
     * with no order.
     */
    private fun server(page: Int, isNew: Boolean, sort: Int, order: String?) =
            ApiRepository.loadCustomers(page, 10, isNew, null, sort, order).blockingFirst().map { it.uid }

    private fun starredIds() = ApiRepository.loadStarredCustomers(1, 10).blockingFirst().second.map { it.uid }

    @Test
    fun overviewShowsCountsAndTheFirstPagesOfNewAndStarred() {
        val (all, new, starred) = ApiRepository.loadCustomerOverview().blockingFirst()
        val overview = openOverview()
        assertEquals(all.toString(), text(overview, R.id.tvAllCount))
        assertEquals(new.toString(), text(overview, R.id.tvNewCount))
        assertEquals(starred.toString(), text(overview, R.id.tvImportantCount))
        // The overview's new list must equal page 1 as the server sorts it, order included.
        assertEquals(server(1, true, 3, null), items<Customer>(overview, R.id.rcvNew).map { it.uid })
        assertEquals(starredIds(), items<Customer>(overview, R.id.rcvImportant).map { it.uid })
    }

    @Test
    fun allNewAndStarredListsShowTheirCustomers() {
        val overview = openOverview()
        overview.findViewById<View>(R.id.llAllCustomer).performClick()
        val all = next(overview) as AllCustomerActivity
        TestServer.waitFor { items<Customer>(all).isNotEmpty() }
        // The full list opens sorted by amount, descending, and its first row shows the amount
        // text that CustomerVerAdapter builds in its default mode.
        assertEquals(server(1, false, 1, "desc"), items<Customer>(all).map { it.uid })
        val top = items<Customer>(all)[0]
        assertEquals(all.getString(R.string.customer_total_price, formatPrice(top.total_amount.toInt())),
                row(all, R.id.recyclerView, 0).findViewById<TextView>(R.id.tvCustomerContent).text.toString())

        overview.findViewById<View>(R.id.tvLookAllNew).performClick()
        val new = next(overview) as AllNewCustomerActivity
        TestServer.waitFor { items<Customer>(new).isNotEmpty() }
        assertEquals(server(1, true, 3, null), items<Customer>(new).map { it.uid })
        // 7 days in milliseconds is 604,800,000, and every customer on the new list was created
        // after that cutoff.
        assertTrue(items<Customer>(new).all { it.ct > System.currentTimeMillis() - 7 * 24 * 3600_000L })

        overview.findViewById<View>(R.id.tvLookAllImportant).performClick()
        val starred = next(overview) as AllImpCustomerActivity
        TestServer.waitFor { items<Customer>(starred).isNotEmpty() }
        assertEquals(starredIds(), items<Customer>(starred).map { it.uid })
        assertTrue(items<Customer>(starred).all { it.isStar })
    }

    @Test
    fun searchListsTheCustomersMatchingTheKeyword() {
        val overview = openOverview()
        // The search button is the first child of the title bar's right area.
        overview.findViewById<ViewGroup>(R.id.titleBarRight).getChildAt(0).performClick()
        val search = next(overview) as SearchCustomerActivity
        val field = search.findViewById<EditText>(R.id.etSearch)
        for ((keyword, name) in listOf("王" to "王芳", "李" to "李明")) {
            field.setText(keyword)
            // Fires the keyboard's search action, as the input method would.
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            // Each keyword must give exactly its one paired nickname, so the second search has to
            // replace the first results, not add to them.
            TestServer.waitFor { items<Customer>(search).map { it.nickname } == listOf(name) }
        }
    }

    @Test
    fun detailShowsFiguresAndItsStarSwitchUpdatesTheList() {
        val overview = openOverview()
        val customer = items<Customer>(overview, R.id.rcvImportant)[0]
        // The first starred customer is opened, so its star switch starts checked.
        row(overview, R.id.rcvImportant, 0).performClick()
        val detail = next(overview) as CustomerDetailActivity
        val expected = ApiRepository.loadCustomerDetail(customer.uid).blockingFirst()
        TestServer.waitFor { text(detail, R.id.tvCustomerName) == customer.nickname }
        assertEquals(detail.getString(R.string.order_count, expected.order_count), text(detail, R.id.tvOrderCount))
        // Both formatCurrencyFixed overloads take integers, so this division drops the remainder:
        // 10001 over 3 gives 3333, shown as 33.33 with the symbol.
        assertEquals(formatCurrencyFixed(expected.user.total_amount / expected.order_count), text(detail, R.id.tvAverageAmount))
        assertEquals(formatCurrencyFixed(expected.max_price), text(detail, R.id.tvSingleHighest))
        assertEquals(formatCurrencyFixed(expected.user.total_amount), text(detail, R.id.tvTotalAmount))

        val star = detail.findViewById<CompoundButton>(R.id.scImportantCustomer)
        assertTrue(star.isChecked)
        star.performClick()
        try {
            // Waiting on the server confirms the screen's unstar request arrived before the switch
            // state is checked.
            TestServer.waitFor { !ApiRepository.loadCustomerDetail(customer.uid).blockingFirst().user.isStar }
            assertFalse(star.isChecked)
            // The server may answer the test before the screen has its answer: finish until it has.
            TestServer.waitFor { detail.finish(); shadowOf(detail).resultCode == Activity.RESULT_OK }
            // Hands the detail's result to the overview with the intent that started the detail;
            // the overview must then drop the customer from its starred list.
            shadowOf(overview).receiveResult(lastIntent, shadowOf(detail).resultCode, null)
            TestServer.waitFor { items<Customer>(overview, R.id.rcvImportant).none { it.uid == customer.uid } }
        } finally {
            // Restores the star even when an assertion fails, because openOverview and the other
            // tests read the first starred customer.
            if (!ApiRepository.loadCustomerDetail(customer.uid).blockingFirst().user.isStar) {
                ApiRepository.starCustomer(customer.uid).blockingFirst()
            }
        }
    }

    @Test
    fun purchaseRecordsListTheCustomersOrdersAndOpenThem() {
        val overview = openOverview()
        val uid = items<Customer>(overview, R.id.rcvImportant)[0].uid
        row(overview, R.id.rcvImportant, 0).performClick()
        val detail = next(overview)
        TestServer.waitFor { text(detail, R.id.tvCustomerName).isNotEmpty() }
        detail.findViewById<View>(R.id.rlRecord).performClick()
        val records = next(detail) as OrderRecordActivity
        val expected = ApiRepository.loadOrderRecords(uid, 1, 10).blockingFirst().map { it.id }
        assertTrue(expected.isNotEmpty())
        TestServer.waitFor { items<Order>(records).map { it.id } == expected }
        row(records, R.id.recyclerView, 0).performClick()
        val open = shadowOf(records).nextStartedActivity
        // The order id travels in the extra named id; 0 here would mean the extra is missing.
        assertEquals(expected[0], open.getIntExtra("id", 0))
        assertTrue(records.packageManager.resolveActivity(open, 0)!!.activityInfo.name.endsWith("OrderDetailActivity"))
    }

    @Test
    fun sortHeaderTapFlipsTheOrderOrSwitchesFieldDescending() {
        // Started directly, without the overview, so the default sort is the first state seen.
        val a = Robolectric.buildActivity(AllCustomerActivity::class.java).setup().get()
        val arrows = listOf(R.id.ivAmountOrder, R.id.ivCountOrder, R.id.ivLastTimeOrder)
        // Waits for the rows the server gives for that sort and order, then checks that only the
        // active column's arrow shows and that its icon matches the direction.
        fun expect(sort: Int, order: String) {
            val want = server(1, false, sort, order)
            TestServer.waitFor { items<Customer>(a).map { it.uid } == want }
            // Sort codes start at 1, so column i is active exactly when i + 1 equals sort.
            arrows.forEachIndexed { i, id -> assertEquals(i + 1 == sort, a.findViewById<View>(id).visibility == View.VISIBLE) }
            val icon = shadowOf(a.findViewById<ImageView>(arrows[sort - 1]).drawable).createdFromResId
            assertEquals(if (order == "asc") R.mipmap.ic_asc else R.mipmap.ic_desc, icon)
        }
        expect(1, "desc")
        // A tap on the active amount column flips desc to asc. A tap on count switches the field
        // and starts descending, a second count tap flips it to asc, and last time starts
        // descending.
        a.findViewById<View>(R.id.llBuyAmount).performClick()
        expect(1, "asc")
        a.findViewById<View>(R.id.llBuyCount).performClick()
        expect(2, "desc")
        val top = items<Customer>(a)[0]
        // The rows show the purchase count text once the list is sorted by count.
        assertEquals(a.getString(R.string.customer_buy_count, top.total_time),
                row(a, R.id.recyclerView, 0).findViewById<TextView>(R.id.tvCustomerContent).text.toString())
        a.findViewById<View>(R.id.llBuyCount).performClick()
        expect(2, "asc")
        a.findViewById<View>(R.id.llBuyLastTime).performClick()
        expect(3, "desc")
    }

    @Test
    fun overviewListsLoadTheirNextPageAtTheEndUntilAShortPage() {
        val (_, new, starred) = ApiRepository.loadCustomerOverview().blockingFirst()
        // A count from 11 to 20 means a full first page of 10 and a short second page. For
        // example, 14 gives 10 then 4, after which no third page is requested.
        assertTrue(new in 11..20 && starred in 11..20)
        val overview = Robolectric.buildActivity(CustomerListActivity::class.java).setup().get()
        val pages = mapOf(R.id.rcvNew to server(1, true, 3, null) + server(2, true, 3, null),
                R.id.rcvImportant to starredIds() + ApiRepository.loadStarredCustomers(2, 10).blockingFirst().second.map { it.uid })
        for ((list, ids) in pages) {
            TestServer.waitFor { items<Customer>(overview, list).size == 10 }
            // Reaching row 9, the last row of the first page, triggers the load of page 2.
            row(overview, list, 9)
            TestServer.waitFor { items<Customer>(overview, list).map { it.uid } == ids }
            // Scrolling to the new end must not load more, because page 2 was short.
            row(overview, list, ids.size - 1)
            assertEquals(ids.size, items<Customer>(overview, list).size)
        }
    }

    @Test
    fun memoStopsAtTheServersLimitAndCountsDown() {
        val uid = 5002
        val before = ApiRepository.loadCustomerDetail(uid).blockingFirst().user.memo
        val detail = Robolectric.buildActivity(CustomerDetailActivity::class.java, IntentFactory.customerDetailIntent(uid)).setup().get()
        TestServer.waitFor { text(detail, R.id.tvCustomerName).isNotEmpty() }
        val memo = detail.findViewById<EditText>(R.id.etMemo)
        memo.setText("备".repeat(35))
        shadowOf(Looper.getMainLooper()).idle()
        // 35 characters leave 65, so the limit is 100.
        assertEquals("65", text(detail, R.id.tvMemoCount))
        memo.setText("备".repeat(120))
        shadowOf(Looper.getMainLooper()).idle()
        // 120 characters are cut at the limit, leaving 0, and the memo saved below is exactly 100
        // characters long.
        assertEquals("0", text(detail, R.id.tvMemoCount))
        detail.findViewById<View>(R.id.tvSave).performClick()
        try {
            // The save button turns invisible once saving is done, which signals that the server's
            // copy can be read.
            TestServer.waitFor { detail.findViewById<View>(R.id.tvSave).visibility == View.INVISIBLE }
            assertEquals("备".repeat(100), ApiRepository.loadCustomerDetail(uid).blockingFirst().user.memo)
        } finally {
            ApiRepository.updateCustomerMemo(uid, before).blockingFirst()
        }
    }
}
