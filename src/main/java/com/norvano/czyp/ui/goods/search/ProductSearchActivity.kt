/*
 * Hosts a search box above two fragments, a search-history list and a product result list, and
 * switches which one is visible. Submitting a non-empty query, or tapping a history entry, shows
 * the results and hands the query to the result fragment. Clearing the text shows the history
 * again. Neither fragment exists after onCreate: each is created and added the first time its
 * visibility is updated, and is only shown or hidden after that.
 */
package com.norvano.czyp.ui.goods.search

import android.os.Bundle
import android.widget.Toast
import com.norvano.czyp.R
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.ui.common.widget.SearchView
import com.norvano.czyp.ui.goods.ProductListFragment
import com.norvano.czyp.util.KeyboardUtils
import com.norvano.czyp.util.StringUtils
import kotlinx.android.synthetic.main.activity_search_product.*
import kotlinx.android.synthetic.main.common_search_view.*

/**
 * Description: 产品搜索界面
 */
class ProductSearchActivity : BaseActivity() {

    private var historyFragment: ProductSearchHistoryFragment? = null
    private var resultFragment: ProductListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_product)

        setupSearchView()
    }

    private fun setupSearchView() {
        viewSearch.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onSubmit(query: String) {
                // An empty query only shows a toast, and the visible fragment does not change.
                if (StringUtils.isEmpty(query)) {
                    Toast.makeText(this@ProductSearchActivity, getString(R.string.search_empty), Toast.LENGTH_SHORT).show()
                } else {
                    KeyboardUtils.hideKeyboard(etSearch)
                    performSearch(query)
                }
            }

            override fun onTextChanged(query: String) {
                // Only an empty box switches views; other text keeps whatever is shown until the
                // query is submitted.
                if (query.length == 0) {
                    updateHistoryVisibility(true)
                    updateResultVisibility(false)
                }
            }

            override fun onCancel() {
                finish()
            }
        })
    }

    private fun performSearch(value: String?) {
        // Result visibility is updated before setSearchValue because that step creates
        // resultFragment on the first search. Otherwise the ?. call would skip the first query.
        updateHistoryVisibility(false)
        updateResultVisibility(true)

        // A null value is sent as an empty string.
        resultFragment?.setSearchValue(value ?: "")
    }

    private fun updateHistoryVisibility(show: Boolean) {
        if (historyFragment == null) {
            historyFragment = ProductSearchHistoryFragment()
            // A history tap fills the search box and calls performSearch directly rather than
            // going through onSubmit.
            historyFragment!!.itemClickListener = { value: String ->
                viewSearch.search = value
                performSearch(value)
            }
            supportFragmentManager.beginTransaction()
                    .add(R.id.historyFragmentContainer, historyFragment!!)
                    .commit()
        }
        // Show or hide runs in its own transaction after the add, so it also applies the first
        // time the fragment is created.
        supportFragmentManager.beginTransaction()
                .run {
                    if (show) show(historyFragment!!) else hide(historyFragment!!)
                }
                .commit()

        if (show) {
            // History is reloaded each time it is shown, so the list reflects the repository's
            // current data.
            historyFragment!!.loadHistory()
        }
    }

    private fun updateResultVisibility(show: Boolean) {
        if (resultFragment == null) {
            resultFragment = ProductListFragment()
            val bundle = Bundle()
            // Passes an action string under the "action" key, in the same form as the actions
            // RecommendAdapter sets on ProductListActivity intents.
            bundle.putString("action", "com.norvano.czyp.VIEW_SEARCH")
            resultFragment!!.arguments = bundle
            supportFragmentManager.beginTransaction()
                    .add(R.id.searchResultFragment, resultFragment!!)
                    .commit()
        }
        supportFragmentManager.beginTransaction()
                .run {
                    if (show) show(resultFragment!!) else hide(resultFragment!!)
                }
                .commit()

    }
}
