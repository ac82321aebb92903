/*
 * Drives the Goods screens under Robolectric against TestServer, one test per job: the Goods tab
 * with its pager and lists, the category tree, search with history, the product detail, and image
 * loading through Glide. Every test signs in first. Most steps act on a view, then poll with
 * TestServer.waitFor until the data loaded in the background shows the expected state. Helpers
 * find a pager page by predicate, click and drain the main looper, resolve an intent to its
 * activity class, and collect the texts a view tree shows so tests can assert on them.
 */
package com.norvano.czyp.goods

import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.norvano.czyp.R
import com.norvano.czyp.TestServer
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.engine.imageloader.component.ScalableUrl
import com.norvano.czyp.engine.imageloader.component.ScalableUrlLoader
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.fragment.AdvancedSrlIndexPageFragment
import com.norvano.czyp.ui.common.ImagePreviewActivity
import com.norvano.czyp.ui.customer.CustomerServiceActivity
import com.norvano.czyp.ui.goods.GoodsFragment
import com.norvano.czyp.ui.goods.ProductListActivity
import com.norvano.czyp.ui.goods.ProductListFragment
import com.norvano.czyp.ui.goods.category.CategoryActivity
import com.norvano.czyp.ui.goods.detail.ProductActivity
import com.norvano.czyp.ui.goods.detail.ProductServiceDialogFragment
import com.norvano.czyp.ui.goods.recommend.RecommendListFragment
import com.norvano.czyp.ui.goods.search.ProductSearchActivity
import com.norvano.czyp.util.IntentFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.InputStream

/** One test a job of the Goods tab, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class GoodsTest {
    @Before
    fun signIn() {
        // Each test starts its own server and signs in with the fixed mobile number and password
        // before acting.
        TestServer.start()
        ApiRepository.loginWithPassword(TestServer.MOBILE, TestServer.PASSWORD).blockingFirst()
    }

    /** Job 1, GoodsFragment hosted in a plain activity: tabs, today's cards, a category's pages. */
    @Test
    fun goodsTabShowsTodayShopAndCategoryTabs() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val goods = GoodsFragment()
        // commitNow attaches the fragment synchronously, so goods.view is available on the next
        // line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, goods).commitNow()
        val pager = goods.view!!.findViewById<ViewPager>(R.id.goodsListContainer)!!
        // The pager gets its adapter only after the categories load, so the titles are read after
        // this wait.
        TestServer.waitFor { pager.adapter != null }
        // Two fixed tabs come first, then four category tabs in the server's order.
        assertEquals(listOf("今日推荐", "店铺推荐", "美妆个护", "食品生鲜", "家居日用", "母婴用品"),
                (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it) })
        // page waits until the ViewPager has created the matching child fragment.
        val today = page(goods) { it is RecommendListFragment }
        TestServer.waitFor { today.itemCount == 6 }
        val cards = today.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // More than one child means the second card is laid out and can be clicked.
        TestServer.waitFor { cards.childCount > 1 }
        click(cards.getChildAt(1)) // the second card is a product: it opens the product detail
        // The intent that was started carries the product id under "id"; the default 0 would show
        // it was missing.
        assertEquals(201, shadowOf(activity).nextStartedActivity.getIntExtra("id", 0))

        // Index 3 is the fourth title; its list is the ProductListFragment with queryId 2.
        pager.currentItem = 3
        val food = page(goods) { it is ProductListFragment && it.queryId == 2 }
        TestServer.waitFor { food.itemCount == 10 }
        // Scrolling 10000 pixels reaches the end of the first ten items, which makes the list
        // request the next page.
        food.view!!.findViewById<RecyclerView>(R.id.recyclerView).scrollBy(0, 10000)
        TestServer.waitFor { food.itemCount == 13 } // 13 goods: the first page of 10, then the rest
        // The search button on the tab opens ProductSearchActivity.
        goods.view!!.findViewById<View>(R.id.search).performClick()
        assertEquals(ProductSearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    /** Job 2: picking a parent shows its children; a child opens its product list under its name. */
    @Test
    fun categoryTreeOpensAChildsProductList() {
        val activity = Robolectric.buildActivity(CategoryActivity::class.java).setup().get()
        // Each of the activity's two category fragments keeps its list under android.R.id.list.
        val (primary, secondary) = listOf(R.id.fragmentCategoryPrimary, R.id.fragmentCategorySecondary)
                .map { activity.findViewById<View>(it).findViewById<RecyclerView>(android.R.id.list) }
        // Three rows in the secondary list show that the first load of the tree has finished.
        TestServer.waitFor { secondary.childCount == 3 }
        // Picking the second parent replaces the children with that parent's three, in the
        // asserted order.
        click(primary.getChildAt(1))
        TestServer.waitFor { texts(secondary) == listOf("休闲零食", "新鲜水果", "粮油干货") }
        click(secondary.getChildAt(1))
        val intent = shadowOf(activity).nextStartedActivity
        // Building ProductListActivity from the intent the child started checks what the intent
        // carries: the child's name in the title bar and a query that loads four products.
        val list = Robolectric.buildActivity(ProductListActivity::class.java, intent).setup().get()
        assertTrue(texts(list.titleBar).contains("新鲜水果"))
        val fragment = list.supportFragmentManager.findFragmentById(R.id.container) as ProductListFragment
        TestServer.waitFor { fragment.itemCount == 4 }
    }

    /** Job 3: a search without matches says so, recent searches shown, a search shows matches, a tapped entry searches it, clearing empties the server's list. */
    @Test
    fun searchShowsHistoryAndResultsAndClearsHistory() {
        val activity = Robolectric.buildActivity(ProductSearchActivity::class.java).setup().get()
        val input = activity.findViewById<EditText>(R.id.etSearch)
        val results = activity.supportFragmentManager.findFragmentById(R.id.searchResultFragment) as ProductListFragment
        // A keyword with no matches ends with the empty-state text inside the result fragment.
        input.setText("无此商品")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestServer.waitFor { texts(results.view).contains("没有找到相关内容") }
        input.setText("芒")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Draining the looper lets the search start before polling for its two results.
        shadowOf(Looper.getMainLooper()).idle()
        TestServer.waitFor { results.itemCount == 2 } // 芒果干, 海南贵妃芒
        // Emptying the box brings back the history, whose first entry is the most recent search.
        input.setText("")
        val history = activity.findViewById<ViewGroup>(R.id.searchHistoryContainer)
        TestServer.waitFor { history.childCount > 0 && (history.getChildAt(0) as TextView).text == "芒" }
        // Typing something else first proves the tap replaces the box text with the entry.
        input.setText("x")
        click(history.getChildAt(0))
        assertEquals("芒", input.text.toString())
        // The tapped entry is the server's second search of 芒 once it is counted again.
        TestServer.waitFor { results.isVisible && results.itemCount == 2 && ApiRepository.loadSearchHistory().blockingFirst().first().count == 2 }
        // The delete button clears the history on the server. The history section hides once the
        // list is empty, and the server then returns no entries.
        activity.findViewById<View>(R.id.searchHistoryDelete).performClick()
        TestServer.waitFor { activity.findViewById<View>(R.id.contentContainer).visibility == View.GONE }
        assertEquals(0, ApiRepository.loadSearchHistory().blockingFirst().size)
    }

    /** Job 4: the detail through its implicit action; service sheet, image preview, contact us. */
    @Test
    fun productDetailShowsTheProductAndOpensPreviewAndService() {
        val intent = IntentFactory.productDetailIntent(201)
        // The detail intent is resolved through the manifest, which checks its implicit action
        // points at ProductActivity.
        assertEquals(ProductActivity::class.java.name, resolve(intent))
        val activity = Robolectric.buildActivity(ProductActivity::class.java, intent).setup().get()
        val header = activity.headerView
        TestServer.waitFor { activity.adapter.itemCount == 6 } // four CMS blocks, then the service's text and image
        assertTrue(texts(header).containsAll(listOf("每日坚果 混合果仁 750g/30袋", "¥69.00", "正品保障", "48小时发货")))
        // Tapping the spec label shows both spec options in the header.
        header.findViewById<View>(R.id.productSpecLabel).performClick()
        assertTrue(texts(header).containsAll(listOf("750g/30袋", "375g/15袋")))
        // The service row opens the bottom dialog, found by its "service_dialog" tag once it is
        // added.
        header.findViewById<View>(R.id.productServiceContent).performClick()
        TestServer.waitFor { activity.supportFragmentManager.findFragmentByTag("service_dialog") is ProductServiceDialogFragment }

        val images = header.findViewById<ViewPager>(R.id.imagePager)
        // Tapping the first pager image starts ImagePreviewActivity, which shows all three of the
        // product's images.
        click(images.getChildAt(0))
        val preview = shadowOf(activity).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, resolve(preview))
        val previewActivity = Robolectric.buildActivity(ImagePreviewActivity::class.java, preview).setup().get()
        assertEquals(3, previewActivity.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)

        // Contact us opens CustomerServiceActivity.
        activity.findViewById<View>(R.id.contactUs).performClick()
        assertEquals(CustomerServiceActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // a product not yet on sale counts down to its start
        val soon = Robolectric.buildActivity(ProductActivity::class.java, IntentFactory.productDetailIntent(103)).setup().get()
        // Product 103's header shows a countdown line starting with the asserted prefix.
        TestServer.waitFor { texts(soon.headerView).any { it.startsWith("距开售还剩") } }
    }

    /** Job 5: the manifest's Glide 3 module serves ImageLoader's ScalableUrl and keeps requests under its tag id. */
    @Test
    fun imageLoaderGoesThroughTheGlideModule() {
        val app = RuntimeEnvironment.getApplication()
        // Getting ScalableUrlLoader for ScalableUrl to InputStream shows the module declared in
        // the manifest registered that loader.
        assertTrue(Glide.buildModelLoader(ScalableUrl::class.java, InputStream::class.java, app) is ScalableUrlLoader)
        val cover = ImageView(app)
        ImageLoader(app).load("https://img.shop-api.example/g/101.jpg").into(cover)
        // into() has left a Glide Request under R.id.glide_tag, so requests are tracked under that
        // id rather than the view's plain tag.
        assertTrue(cover.getTag(R.id.glide_tag) is com.bumptech.glide.request.Request)
    }

    /**
     * Waits until a child fragment matches, then returns the first match. The cast fails if the
     * match is not an AdvancedSrlIndexPageFragment.
     */
    private fun page(goods: GoodsFragment, which: (Fragment) -> Boolean): AdvancedSrlIndexPageFragment<*, *> {
        TestServer.waitFor { goods.childFragmentManager.fragments.any(which) }
        return goods.childFragmentManager.fragments.first(which) as AdvancedSrlIndexPageFragment<*, *>
    }

    private fun click(view: View) {
        view.performClick()
        // Draining the main looper runs the work the click posted before the next step looks at
        // the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Resolves with no flags. The !! fails the test when no activity matches the intent.
     */
    private fun resolve(intent: Intent) = RuntimeEnvironment.getApplication().packageManager
            .resolveActivity(intent, 0)!!.activityInfo.name

    /**
     * Walks the tree depth first in child order and keeps only TextViews that are shown and
     * non-empty, EditTexts included. A null view gives an empty list.
     */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
