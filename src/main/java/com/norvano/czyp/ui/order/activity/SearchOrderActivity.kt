/*
 * Lets the user search orders by keyword and shows the results in an OrderListFragment added under
 * the search bar. The first valid submit creates the fragment with the word in its arguments, and
 * later submits reuse it through applySearch. Cancelling closes the screen.
 */
package com.norvano.czyp.ui.order.activity

import android.os.Bundle
import android.widget.Toast
import com.norvano.czyp.R
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.ui.common.widget.SearchView
import com.norvano.czyp.ui.order.fragment.OrderListFragment
import com.norvano.czyp.util.KeyboardUtils
import com.norvano.czyp.util.StringUtils
import kotlinx.android.synthetic.main.activity_search_order.*
import kotlinx.android.synthetic.main.common_search_view.*

class SearchOrderActivity : BaseActivity() {

    // Null until the first valid search, then reused for every later search.
    private var orderListFragment: OrderListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_order)
        initViews()
    }

    private fun initViews() {
        setupSearchView()
    }

    private fun setupSearchView() {
        viewSearch.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onSubmit(search: String) {
                // When StringUtils.isEmpty reports the query empty, only a toast is shown, and the
                // keyboard and any shown results stay as they are.
                if (StringUtils.isEmpty(search)) {
                    Toast.makeText(this@SearchOrderActivity, getString(R.string.search_empty), Toast.LENGTH_SHORT).show()
                } else {
                    KeyboardUtils.hideKeyboard(etSearch)
                    // applySearch returns Unit, which is non-null, so the Elvis branch runs only
                    // when no fragment exists yet.
                    orderListFragment?.applySearch(search) ?: showSearchResult(search)
                }
            }

            override fun onCancel() {
                finish()
            }
        })
    }

    private fun showSearchResult(search: String) {
        orderListFragment = OrderListFragment()
        val b = Bundle()
        // The "search_word" key must match the one OrderListFragment reads in onCreateContent.
        b.putString("search_word", search)
        orderListFragment?.arguments = b
        // The fragment goes into llContent, and the non-null assertion holds because it was
        // assigned just above.
        supportFragmentManager.beginTransaction().add(R.id.llContent, orderListFragment!!).commit()
    }

}
