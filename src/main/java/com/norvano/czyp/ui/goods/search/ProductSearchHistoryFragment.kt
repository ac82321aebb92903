/*
 * Fetches the search history through ApiRepository and renders each entry as a tappable TextView
 * inside searchHistoryContainer. A tap hands the entry's value to itemClickListener, which
 * ProductSearchActivity uses to rerun that search. The delete button asks the repository to clear
 * the history and, on success, renders an empty list. The first load runs once the view exists,
 * and the activity calls loadHistory again each time it shows the fragment.
 */
package com.norvano.czyp.ui.goods.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.norvano.czyp.R
import com.norvano.czyp.entity.Search
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.fragment.LazyFragment
import com.norvano.czyp.util.ListUtils
import com.norvano.czyp.util.bindUntilDetach
import kotlinx.android.synthetic.main.fragment_product_search_history.*

/**
 * Description:搜索历史
 */
class ProductSearchHistoryFragment : LazyFragment() {

    // When null, taps on history entries do nothing.
    var itemClickListener: ((value: String) -> Unit)? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setContentView(R.layout.fragment_product_search_history)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListeners()
    }

    private fun initListeners() {
        searchHistoryDelete.setOnClickListener {
            ApiRepository.clearSearchHistory().bindUntilDetach(this).subscribe(
                    {
                        // An empty list is rendered only after the clear call succeeds; on error
                        // the errors go to ErrorHandler and the shown entries stay.
                        renderHistories(emptyList())
                    }, { throwable ->
                ErrorHandler.handle(context!!, throwable)
            }
            )
        }

        loadHistory()
    }

    fun loadHistory() {
        ApiRepository.loadSearchHistory().bindUntilDetach(this).subscribe(
                { data ->
                    renderHistories(data)
                }, { throwable ->
            ErrorHandler.handle(context!!, throwable)
        }
        )
    }


    private fun renderHistories(data: List<Search>) {
        // An empty list hides contentContainer rather than leaving an empty section on screen.
        contentContainer.visibility = if (data.isEmpty()) View.GONE else View.VISIBLE
        // Old rows are removed first, so repeated loads replace the list instead of appending to
        // it.
        searchHistoryContainer.removeAllViews()
        if (!ListUtils.isEmpty(data)) {
            for (search in data) {
                // Inflated with attachToRoot false so the container's layout params apply, then
                // added exactly once by addView.
                val item = LayoutInflater.from(context)
                        .inflate(R.layout.item_search_history, searchHistoryContainer, false)
                        as TextView
                item.text = search.value
                item.setOnClickListener { itemClickListener?.invoke(search.value) }
                searchHistoryContainer.addView(item)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
