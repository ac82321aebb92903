/*
 * Hosts a two-pane category browser whose two fragments come from the activity layout. The
 * activity only wires them together: a primary pick fills the secondary list with that category's
 * children, and a secondary pick opens the product list.
 */
package com.norvano.czyp.ui.goods.category

import android.content.Intent
import android.os.Bundle
import com.norvano.czyp.R
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.ui.goods.ProductListActivity

class CategoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        initViews()
    }

    private fun initViews() {
        setTitle(R.string.category)
        setTitleDividerVisible(true)

        // Both lookups need setContentView to have run first; a missing or differently typed
        // fragment makes the cast throw.
        val primaryFragment = supportFragmentManager.findFragmentById(R.id.fragmentCategoryPrimary)
                as CategoryPrimaryFragment
        val secondaryFragment = supportFragmentManager.findFragmentById(R.id.fragmentCategorySecondary)
                as CategorySecondaryFragment

        primaryFragment.selectionListener = { p -> secondaryFragment.showSubcategories(p) }
        // The chosen category reaches the product list only through the id and name extras, set
        // under this action.
        secondaryFragment.selectionListener = { p ->
            // Go to product list page
            val intent = Intent(this, ProductListActivity::class.java)
            intent.action = "com.norvano.czyp.VIEW_CATEGORY"
            intent.putExtra("id", p.id)
            intent.putExtra("name", p.name)
            startActivity(intent)
        }
    }
}
