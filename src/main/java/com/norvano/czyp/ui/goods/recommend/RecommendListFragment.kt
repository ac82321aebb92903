/*
 * Shows today's recommendations as a vertical list backed by RecommendAdapter, with its own
 * empty-state text and image. fetchPage ignores page and pageSize and always calls
 * loadTodayRecommends, so the whole list comes from one request. The page size is set to
 * Integer.MAX_VALUE.
 */
package com.norvano.czyp.ui.goods.recommend

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.norvano.czyp.R
import com.norvano.czyp.entity.Recommend
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.fragment.AdvancedSrlIndexPageFragment
import io.reactivex.Observable

/**
 * Description:推荐list
 */
class RecommendListFragment : AdvancedSrlIndexPageFragment<List<Recommend>, Recommend>() {

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        multiStateView.setEmptyText(R.string.empty_product)
        multiStateView.setEmptyDrawable(R.mipmap.ic_empty_product)
    }

    override fun getPageSize() = Integer.MAX_VALUE
    override fun getRefreshSource(): Observable<List<Recommend>>? = null

    override fun fetchPage(page: Int, pageSize: Int): Observable<List<Recommend>> =
            ApiRepository.loadTodayRecommends()

    override fun setupExtra() {

        // Converts 6 dp to pixels, applied on all four sides; for example, density 3.0 gives 18
        // px. With clipToPadding off, rows scroll through the padding instead of being cut at its
        // edge.
        val margin = (activity!!.resources.displayMetrics.density * 6).toInt()
        recyclerView.setPadding(margin, margin, margin, margin)
        recyclerView.clipToPadding = false
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = RecommendAdapter()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
