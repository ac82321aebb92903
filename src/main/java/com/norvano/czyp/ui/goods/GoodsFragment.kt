/*
 * Hosts the goods tabs. Once the view exists, it sets the search and category buttons to open
 * their activities, then requests the category list. Only when that list arrives does it build a
 * GoodsPagerAdapter over it and link the tab strip to the pager. If the request fails, the error
 * goes to ErrorHandler and no pager is built.
 */
package com.norvano.czyp.ui.goods

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.norvano.czyp.R
import com.norvano.czyp.entity.Category
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.fragment.BaseFragment
import com.norvano.czyp.ui.goods.category.CategoryActivity
import com.norvano.czyp.ui.goods.search.ProductSearchActivity
import com.norvano.czyp.util.bindUntilDetach
import kotlinx.android.synthetic.main.fragment_goods.*

class GoodsFragment : BaseFragment() {
    // This is lateinit, so reading it before loadCategories succeeds throws
    // UninitializedPropertyAccessException.
    lateinit var adapter: GoodsPagerAdapter

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setContentView(R.layout.fragment_goods)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        loadCategories()
    }

    private fun bindClickListeners() {
        search.setOnClickListener { startActivity(Intent(context, ProductSearchActivity::class.java)) }
        category.setOnClickListener { startActivity(Intent(context, CategoryActivity::class.java)) }
    }

    private fun setupPager(list: List<Category>) {
        adapter = GoodsPagerAdapter(childFragmentManager, list)
        goodsListContainer.adapter = adapter
        tab.setupWithViewPager(goodsListContainer)
    }

    private fun loadCategories() {
        ApiRepository.loadCategories().bindUntilDetach(this).subscribe({ categories ->
            setupPager(categories)
        }, { throwable ->
            ErrorHandler.handle(context!!, throwable)
        })
    }

}
