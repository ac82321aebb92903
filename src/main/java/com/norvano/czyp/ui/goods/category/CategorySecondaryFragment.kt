/*
 * Shows the subcategories of whichever primary category it is given and reports the Category the
 * user picks. Its list stays empty until showSubcategories is called, and the adapter's position
 * callbacks are turned into Category objects for selectionListener.
 */
package com.norvano.czyp.ui.goods.category

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norvano.czyp.R
import com.norvano.czyp.entity.Category
import com.norvano.czyp.ui.base.fragment.BaseFragment

class CategorySecondaryFragment : BaseFragment() {

    lateinit var secondaryAdapter: CategorySecondaryAdapter
    var selectionListener: ((Category) -> Unit)? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setContentView(R.layout.fragment_category_secondary)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        secondaryAdapter = CategorySecondaryAdapter()
        val recyclerView = view!!.findViewById<RecyclerView>(android.R.id.list)!!
        recyclerView.adapter = secondaryAdapter

        secondaryAdapter.selectionListener = { position ->
            selectionListener?.invoke(secondaryAdapter.getItem(position))
        }
    }

    /**
     * Replaces the whole list with the given category's children. Calling this before
     * onViewCreated has built the adapter throws, since secondaryAdapter is lateinit.
     */
    fun showSubcategories(primaryCategory: Category) {
        secondaryAdapter.setItems(primaryCategory.categories)
    }

}
