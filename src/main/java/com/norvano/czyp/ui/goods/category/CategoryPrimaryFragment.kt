/*
 * Shows the top-level categories and reports the Category the user selects. Once the view exists,
 * it builds the adapter, maps the adapter's position callbacks to Category objects for
 * selectionListener, and loads the list. Because storing the loaded items selects the first one,
 * the first category is reported without a click.
 */
package com.norvano.czyp.ui.goods.category

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norvano.czyp.R
import com.norvano.czyp.entity.Category
import com.norvano.czyp.error.ErrorHandler
import com.norvano.czyp.net.http.api.ApiRepository
import com.norvano.czyp.ui.base.fragment.BaseFragment
import com.norvano.czyp.util.bindUntilDetach
import io.reactivex.functions.Consumer

class CategoryPrimaryFragment : BaseFragment() {

    /**
     * Set only in setupRecyclerView, so reading it before onViewCreated throws.
     */
    lateinit var primaryAdapter: CategoryPrimaryAdapter
    var selectionListener: ((Category) -> Unit)? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setContentView(R.layout.fragment_category_primary)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        primaryAdapter = CategoryPrimaryAdapter()
        val recyclerView = view!!.findViewById<RecyclerView>(android.R.id.list)!!
        recyclerView.adapter = primaryAdapter

        primaryAdapter.selectionListener = { position ->
            selectionListener?.invoke(primaryAdapter.getItem(position))
        }

        // The request passes through bindUntilDetach with this fragment before subscribing.
        // Failures go to ErrorHandler, which needs the fragment to still have a context, because
        // context!! throws when it is null.
        ApiRepository.loadCategoryList()
                .bindUntilDetach(this)
                .subscribe(
                        Consumer<List<Category>> { categories ->
                            primaryAdapter.setItems(categories)
                        },
                        Consumer<Throwable> { throwable ->
                            ErrorHandler.handle(context!!, throwable)
                        }
                )
    }

}
