/*
 * Opens a product list screen by wrapping a ProductListFragment. It reads id, name and action from
 * the launching intent and passes id and action on as fragment arguments.
 */
package com.norvano.czyp.ui.goods

import android.os.Bundle
import com.norvano.czyp.R
import com.norvano.czyp.ui.base.activity.BaseActivity

class ProductListActivity : BaseActivity() {
    val id by lazy {
        intent?.getIntExtra("id", 0) ?: 0
    }
    val name by lazy {
        intent?.getStringExtra("name")
    }
    val action by lazy {
        // With no intent action it falls back to the category view, the same default the fragment
        // uses.
        intent?.action ?: "com.norvano.czyp.VIEW_CATEGORY"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_empty_with_title)
        showProductList()
    }

    private fun showProductList() {
        // The tag and discount cases leave the title unset; for those actions the fragment sets it
        // from the server reply.
        when (action) {
            "com.norvano.czyp.VIEW_TAG" -> {
            }
            "com.norvano.czyp.VIEW_DISCOUNT" -> {
            }
            else -> title = name
        }

        val f = ProductListFragment()
        val args = Bundle()
        args.putInt("id", id)
        args.putString("action", action)
        f.arguments = args
        supportFragmentManager.beginTransaction().add(R.id.container, f).commit()
    }
}
