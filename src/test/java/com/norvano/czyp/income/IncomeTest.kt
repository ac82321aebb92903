/*
 * Exercises the income screens under Robolectric against TestServer: the overview totals and the
 * week chart, the paged income and cash record lists, the withdrawal screen's amount checks, and a
 * full withdrawal. Each test picks its own sign-in, password or WeChat, or stays signed out; the
 * cash entrances are hidden after a password login and used after a WeChat one. Helpers open the
 * activity the previous screen started, type into the amount box and read its hint. Values are
 * checked against what ApiRepository reports from the server, so the tests do not depend on fixed
 * totals.
 */
package com.norvano.czyp.income

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.github.mikephil.charting.highlight.Highlight
import com.google.gson.Gson
import com.norvano.czyp.R
import com.norvano.czyp.TestServer
import com.norvano.czyp.entity.WeekIncome
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.net.http.client.HttpClientManager
import com.norvano.czyp.ui.base.adapter.BaseRecyclerAdapter
import com.norvano.czyp.ui.base.widget.rvheader.RecyclerViewWithHeaderAndFooter
import com.norvano.czyp.ui.home.HomeActivity
import com.norvano.czyp.ui.income.activity.CashActivity
import com.norvano.czyp.ui.income.activity.CashRecordListActivity
import com.norvano.czyp.ui.income.activity.IncomeActivity
import com.norvano.czyp.ui.income.activity.IncomeRecordListActivity
import com.norvano.czyp.ui.income.widget.IncomeLineView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Name order: the test that uses up the day's withdrawals runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class IncomeTest {

    @Before
    fun startServer() {
        // Only the server is started here. Tests sign in themselves because they need different
        // sessions, and one runs signed out.
        TestServer.start()
    }

    /**
     * Converts cents to two-decimal yuan, e.g. 105 becomes "1.05" and 104 becomes "1.04".
     */
    private fun yuan(cents: Int) = String.format("%.2f", cents / 100.0)

    /**
     * Builds activity T from the intent the given activity started last. nextStartedActivity
     * removes that intent, so each call takes the next one.
     */
    private inline fun <reified T : Activity> next(from: Activity): T =
            Robolectric.buildActivity(T::class.java, shadowOf(from).nextStartedActivity).setup().get()

    /** From the start: Home's Shop tab, its income entrance, the overview once loaded. */
    private fun openIncome(): IncomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Page 1 is the Shop tab. Draining the looper creates its page before the income entrance
        // is looked up.
        home.findViewById<ViewPager>(R.id.content).currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        home.findViewById<View>(R.id.entranceIncome).performClick()
        val income = next<IncomeActivity>(home)
        // A non-empty total shows that the overview has loaded.
        TestServer.waitFor { income.findViewById<TextView>(R.id.tvAllIncome).text.isNotEmpty() }
        return income
    }

    private fun type(activity: Activity, text: String) {
        activity.findViewById<EditText>(R.id.etCashMoney).setText(text)
        // Draining the looper lets the amount box's text handling finish, so the hint and button
        // reflect the new text.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun hint(activity: Activity) = activity.findViewById<TextView>(R.id.tvCashHint).text.toString()

    @Test
    fun overviewShowsTheTotalsAndHidesCashAfterPasswordLogin() {
        ApiRepository.loginWithPassword(TestServer.MOBILE, TestServer.PASSWORD).blockingFirst()
        val income = openIncome()
        // The expected values come from the server rather than fixed numbers, so the check holds
        // for any account data.
        val overview = ApiRepository.loadIncomeOverview().blockingFirst()
        assertEquals(yuan(overview.income), income.findViewById<TextView>(R.id.tvAllIncome).text.toString())
        assertEquals(yuan(overview.balance), income.findViewById<TextView>(R.id.tvBalance).text.toString())
        assertEquals("可提现 ¥" + yuan(overview.cash), income.findViewById<TextView>(R.id.tvCanCash).text.toString())
        // Seven entries, one per day of the week.
        assertEquals(7, income.findViewById<IncomeLineView>(R.id.incomeLineView).data.entryCount)
        // After a password login, both the withdraw button and the cashed-total row stay hidden.
        assertEquals(View.GONE, income.findViewById<View>(R.id.tvCash).visibility)
        assertEquals(View.GONE, income.findViewById<View>(R.id.llCashed).visibility)
    }

    @Test
    fun incomeRecordsLoadPageAfterPage() {
        ApiRepository.loginWithWechat("code").blockingFirst()
        val income = openIncome()
        income.findViewById<View>(R.id.llAllIncome).performClick()
        val list = next<IncomeRecordListActivity>(income)
        // One page of up to 100 records is the reference. It must be larger than the list's page
        // size so that a second page is needed.
        val all = ApiRepository.loadIncomeRecords(1, 100).blockingFirst()
        assertTrue(all.size > list.pageSize)
        TestServer.waitFor { list.dataCount >= list.pageSize }
        // Scrolling to the last adapter position makes the list load the remaining pages until it
        // holds every record.
        list.recyclerView.scrollToPosition(list.recyclerView.adapter!!.itemCount - 1)
        TestServer.waitFor { list.dataCount == all.size }
        val adapter = (list.recyclerView as RecyclerViewWithHeaderAndFooter).innerAdapter as BaseRecyclerAdapter<*>
        // Same ids in the same order, so the pages were appended without gaps or repeats.
        assertEquals(all.map { it.id }, adapter.items.map { (it as com.norvano.czyp.entity.Income).id })
    }

    @Test
    fun incomeRecordsThatFailedToLoadLoadOnTheNextPull() {
        // Signed out, the list's first load cannot succeed; the test waits for the loading
        // layout's state 3 and checks loading has stopped.
        HttpClientManager.getInstance().cookieStore.removeAll()
        val list = Robolectric.buildActivity(IncomeRecordListActivity::class.java).setup().get()
        TestServer.waitFor { list.loadingLayout.currentState == 3 }
        assertFalse(list.isLoading)
        // After signing in, the private mListener is called directly, as a pull gesture would call
        // it. isRefreshing is set first so the list sees a refresh in progress.
        ApiRepository.loginWithWechat("code").blockingFirst()
        val srl = list.refreshLayout
        srl.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        TestServer.waitFor { list.dataCount >= list.pageSize }
    }

    @Test
    fun cashRecordsShowUnderTheCashedTotal() {
        ApiRepository.loginWithWechat("code").blockingFirst()
        val income = openIncome()
        // The cashed total appears both on the overview and in the header of the cash record list.
        val cashed = ApiRepository.loadIncomeOverview().blockingFirst().cashed
        assertEquals(yuan(cashed), income.findViewById<TextView>(R.id.tvCashed).text.toString())
        income.findViewById<View>(R.id.llCashed).performClick()
        val list = next<CashRecordListActivity>(income)
        val all = ApiRepository.loadCashRecords(1, 100).blockingFirst()
        // The header is a row of the list: it exists once the list is laid out.
        TestServer.waitFor { list.dataCount == all.size && list.findViewById<TextView>(R.id.tvCashed) != null }
        assertEquals(yuan(cashed), list.findViewById<TextView>(R.id.tvCashed).text.toString())
        val adapter = (list.recyclerView as RecyclerViewWithHeaderAndFooter).innerAdapter as BaseRecyclerAdapter<*>
        assertEquals(all.map { it.id }, adapter.items.map { (it as com.norvano.czyp.entity.Cash).id })
    }

    @Test
    fun withdrawAValidAmountOnTheServerAndShowItsMessage() {
        ApiRepository.loginWithWechat("code").blockingFirst()
        // The total before withdrawing, so the increase can be checked without knowing earlier
        // tests' withdrawals.
        val before = ApiRepository.loadIncomeOverview().blockingFirst().cashed
        val income = openIncome()
        income.findViewById<View>(R.id.tvCash).performClick()
        val cash = next<CashActivity>(income)
        cash.findViewById<View>(R.id.etCashMoney).requestFocus()
        // 1.05 yuan is 105 cents, the amount the confirm dialog names and the server adds to the
        // cashed total.
        type(cash, "1.05")
        TestServer.waitFor { cash.findViewById<View>(R.id.tvCash).isEnabled }
        cash.findViewById<View>(R.id.tvCash).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("确定提现¥1.05吗？", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The activity finishes once the server has accepted the withdrawal.
        TestServer.waitFor { cash.isFinishing }
        assertEquals("提现申请已提交，预计1-3个工作日到账", ShadowToast.getTextOfLatestToast())
        assertEquals(before + 105, ApiRepository.loadIncomeOverview().blockingFirst().cashed)
    }

    @Test
    fun amountChecksUseRoundedCentsTheRangeAndTheBalance() {
        // The "cash" extra sets the balance to 104 cents without loading the overview or signing
        // in.
        val cash = Robolectric.buildActivity(CashActivity::class.java,
                Intent().putExtra("cash", 104)).setup().get()
        val button = cash.findViewById<View>(R.id.tvCash)
        type(cash, "")
        assertEquals("可提现金额 ¥1.04", hint(cash))
        assertFalse(button.isEnabled)
        // Both amounts lie outside the accepted range, so the range error shows and the button
        // stays disabled.
        for (wrong in listOf("0.99", "5000.01")) {
            type(cash, wrong)
            assertEquals(cash.getString(R.string.cash_money_error_hint), hint(cash))
            assertFalse(button.isEnabled)
        }
        // 1.05 yuan is 105 cents (not truncated to 104): over the balance
        type(cash, "1.05")
        assertEquals(cash.getString(R.string.cash_money_exceed_hint), hint(cash))
        assertFalse(button.isEnabled)
        // 1 yuan is 100 cents, within the 104-cent balance, so the balance hint returns and the
        // button is enabled.
        type(cash, "1")
        assertEquals("可提现金额 ¥1.04", hint(cash))
        assertTrue(button.isEnabled)
    }

    @Test
    fun chartPlotsTheWeeksIncomeWithDatesOnTheAxisAndTheValueInTheMarker() {
        ApiRepository.loginWithPassword(TestServer.MOBILE, TestServer.PASSWORD).blockingFirst()
        val week = ApiRepository.loadIncomeOverview().blockingFirst().week_profit
        val income = Robolectric.buildActivity(IncomeActivity::class.java).setup().get()
        val chart = income.findViewById<IncomeLineView>(R.id.incomeLineView)
        TestServer.waitFor { chart.data != null }
        // Expects x to be the day's index, y its profit, and the label to be characters 4–5 and 6
        // onward of the day joined by "-", e.g. "20240301" becomes "03-01".
        fun check(days: List<WeekIncome>) {
            val entries = chart.data.getDataSetByIndex(0).values
            assertEquals(days.indices.map { it.toFloat() }, entries.map { it.x })
            assertEquals(days.map { it.profit.toFloat() }, entries.map { it.y })
            assertEquals(days.map { it.day.substring(4, 6) + "-" + it.day.substring(6) },
                    days.indices.map { chart.xAxis.getFormattedLabel(it.toFloat()) })
        }
        check(week)
        // Highlights the fourth point. Drawing onto a bitmap makes the chart lay out its marker,
        // whose text is the profit as a float string, e.g. 1200 becomes "1200.0".
        chart.highlightValue(Highlight(3f, week[3].profit.toFloat(), 0))
        chart.draw(Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888)))
        assertEquals(week[3].profit.toFloat().toString(),
                chart.marker.findViewById<TextView>(R.id.tvContent).text.toString())
        // a later week replaces the points and the labels
        val later = Gson().fromJson("""[{"day":"20240301","profit":1200},{"day":"20240302","profit":-300}]""",
                Array<WeekIncome>::class.java).toList()
        chart.setData(later)
        check(later)
    }

    @Test
    fun withdrawalsUsedUpForTheDayBlockEveryAmount() {
        ApiRepository.loginWithWechat("code").blockingFirst()
        // Withdraws 100 cents at a time until the second value of checkCashStatus says the day's
        // limit is reached. The loop ends only when the server says so.
        while (!ApiRepository.checkCashStatus().blockingFirst().second) {
            ApiRepository.addCash(100).blockingFirst()
        }
        // A balance of 100000 cents keeps the balance check from deciding the hint, so the day's
        // limit must be what blocks the amount.
        val cash = Robolectric.buildActivity(CashActivity::class.java,
                Intent().putExtra("cash", 100000)).setup().get()
        cash.findViewById<View>(R.id.etCashMoney).requestFocus()
        type(cash, "1")
        TestServer.waitFor { hint(cash) == cash.getString(R.string.cash_exceed_hint) }
        assertFalse(cash.findViewById<View>(R.id.tvCash).isEnabled)
    }
}
