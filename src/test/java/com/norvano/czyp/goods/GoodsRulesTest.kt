/*
 * Checks three Goods rules against TestServer: how ApiRepository trims the search history the
 * server returns, that a blank keyword is turned away before any request while a real one reaches
 * the server, and that the product detail's recommend switch round-trips through the server and
 * the Shop recommend tab. Every test starts signed in. One test replaces ApiProvider's api for a
 * single call through withApi, which overwrites the cached instance held by the lazy delegate and
 * puts the real one back afterwards.
 */
package com.norvano.czyp.goods

import android.os.Bundle
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.EditText
import com.google.gson.JsonParser
import com.norvano.czyp.R
import com.norvano.czyp.TestServer
import com.norvano.czyp.entity.Category
import com.norvano.czyp.net.http.api.ApiProvider
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.net.http.api.HttpApi
import com.norvano.czyp.net.http.client.HttpClientManager
import com.norvano.czyp.ui.auth.SignInActivity
import com.norvano.czyp.ui.base.widget.rvheader.RecyclerViewWithHeaderAndFooter
import com.norvano.czyp.ui.goods.ProductAdapter
import com.norvano.czyp.ui.goods.ProductListFragment
import com.norvano.czyp.ui.goods.detail.ProductActivity
import com.norvano.czyp.ui.goods.search.ProductSearchActivity
import com.norvano.czyp.util.IntentFactory
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import java.lang.reflect.Proxy

/** The rules the Goods jobs rest on: search history, the empty keyword, pick / unpick. */
@RunWith(RobolectricTestRunner::class)
class GoodsRulesTest {
    /**
     * Starts TestServer and logs in with the fixed credentials. blockingFirst waits for the login
     * to finish, so the session cookie exists before the test body runs and before the next test
     * begins.
     */
    @Before @After
    fun signIn() { // also after: two tests sign out
        TestServer.start()
        ApiRepository.loginWithPassword(TestServer.MOBILE, TestServer.PASSWORD).blockingFirst()
    }

    /**
     * The stand-in never stores a blank search, so the server's answer is given here, through the
     * app's HttpApi for this one call: blank entries are dropped, then at most five are kept.
     */
    @Test
    fun searchHistoryDropsBlankEntriesAndKeepsFive() {
        // Nine entries: two blank ones ("" and one space), then w1 to w7. Dropping the blanks
        // leaves seven, and the cap of five keeps w1 to w5, so the order of the answer decides
        // which entries survive.
        val entries = listOf("", " ") + (1..7).map { "w$it" }
        // Produces {"data":[{"value":""},{"value":" "},{"value":"w1"},…]} as a Gson JsonElement,
        // the shape getRecentSearches is made to return here.
        val answer = JsonParser().parse("{\"data\":[" + entries.joinToString(",") { "{\"value\":\"$it\"}" } + "]}")
        // The dynamic proxy implements HttpApi. Only getRecentSearches gets the canned answer;
        // every other method is forwarded to the real api by reflection, and a null args array (a
        // method with no arguments) becomes an empty one so the spread works.
        val history = withApi({ real -> Proxy.newProxyInstance(HttpApi::class.java.classLoader, arrayOf(HttpApi::class.java)) { _, m, args ->
            if (m.name == "getRecentSearches") Observable.just(answer) else m.invoke(real, *(args ?: arrayOf()))
        } as HttpApi }) { ApiRepository.loadSearchHistory().blockingFirst() }
        // Comparing the whole list checks three things at once: blanks are removed, order is kept
        // and the cap is five.
        assertEquals(listOf("w1", "w2", "w3", "w4", "w5"), history.map { it.value })
    }

    /** Signed out, a blank keyword still gives its empty answer, so the server was not asked. */
    @Test
    fun emptyKeywordShowsNothingAndAsksTheServerNothing() {
        // setup() takes the activity through create, start and resume, so the search box and the
        // result fragment exist before anything is typed.
        val activity = Robolectric.buildActivity(ProductSearchActivity::class.java).setup().get()
        // Clearing the cookies signs the client out. From here on, any request that reaches the
        // server fails, which shows which path actually asked it.
        HttpClientManager.getInstance().cookieStore.removeAll()
        val input = activity.findViewById<EditText>(R.id.etSearch)
        input.setText("  ")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Draining the main looper runs the work the search action posted, such as the toast and
        // the fragment change.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast())
        val results = activity.supportFragmentManager.findFragmentById(R.id.searchResultFragment) as ProductListFragment
        assertTrue(results.isHidden && results.itemCount == 0)
        // A single space returns an empty list even while signed out, so the repository answers
        // blank keywords without a request; a real request would have failed like the one below.
        assertEquals(0, ApiRepository.searchProducts(" ", null, 1, 10).blockingFirst().size)
        try {
            // A real keyword does reach the server and is refused with 401. The AssertionError is
            // not an HttpException, so it escapes the catch and fails the test if no refusal
            // comes.
            ApiRepository.searchProducts("芒", null, 1, 10).blockingFirst()
            throw AssertionError("searched without a session")
        } catch (e: HttpException) {
            assertEquals(401, e.code())
        }
    }

    /** The detail's switch picks and unpicks on the server; the Shop recommend list reloads each time; a refused call turns the switch back. */
    @Test
    fun recommendSwitchPicksAndUnpicksAndTheShopTabFollows() {
        val id = 233
        // The server's starting state for product 233. The test works from either state and leaves
        // the product as it found it.
        val picked = ApiRepository.loadProduct(id).blockingFirst().is_pick()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The "id" argument selects the Shop recommend list for this fragment.
        val shopTab = ProductListFragment().apply { arguments = Bundle().apply { putInt("id", Category.GOODS_TAB_SHOP_RECOMMEND) } }
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, shopTab).commitNow()
        // Looks for the product inside the ProductAdapter wrapped by the header-and-footer
        // RecyclerView.
        fun shopTabHas() = (shopTab.recyclerView as RecyclerViewWithHeaderAndFooter).innerAdapter.let { it as ProductAdapter }.items.any { it.id == id }
        // When the product starts out picked, this waits for the list to load. When it starts
        // unpicked, the condition is true at once and its absence is checked without waiting.
        TestServer.waitFor { shopTab.itemCount > 0 || !picked }
        assertEquals(picked, shopTabHas())

        val detail = Robolectric.buildActivity(ProductActivity::class.java, IntentFactory.productDetailIntent(id)).setup().get()
        // Waiting for the product to load means the switch already shows the server's state before
        // the first click.
        TestServer.waitFor { detail.product != null }
        val switch = detail.headerView.findViewById<CompoundButton>(R.id.recommendSwitch)
        // The first click flips the state and the second returns it. Each round waits for the Shop
        // tab to follow, then checks the switch and the server.
        for (expected in listOf(!picked, picked)) {
            switch.performClick()
            TestServer.waitFor { shopTabHas() == expected }
            assertEquals(expected, switch.isChecked)
            assertEquals(expected, ApiRepository.loadProduct(id).blockingFirst().is_pick())
        }

        // Signed out, the next click is refused. The detail then starts SignInActivity, and the
        // switch returns to the starting state.
        HttpClientManager.getInstance().cookieStore.removeAll()
        switch.performClick()
        TestServer.waitFor { shadowOf(detail).peekNextStartedActivity() != null }
        assertEquals(picked, switch.isChecked)
        assertEquals(SignInActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }

    /**
     * Reading ApiProvider.api first gives the instance to wrap and to restore. The reflection
     * reaches the field named _value inside the object behind api$delegate and overwrites the
     * cached value, so ApiProvider.api returns the replacement while block runs. The finally block
     * puts the real api back even if block throws.
     */
    private fun <T> withApi(fake: (HttpApi) -> HttpApi, block: () -> T): T {
        val real = ApiProvider.api
        val lazy = ApiProvider::class.java.getDeclaredField("api\$delegate").apply { isAccessible = true }.get(ApiProvider)
        val value = lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
        value.set(lazy, fake(real))
        try {
            return block()
        } finally {
            value.set(lazy, real)
        }
    }
}
