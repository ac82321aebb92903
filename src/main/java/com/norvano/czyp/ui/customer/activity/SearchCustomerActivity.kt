/*
 * Lets the user search customers and shows the matches in an AllCustomerFragment. A blank query
 * shows a toast. Any other query hides the keyboard, adds the fragment on the first submit only,
 * and passes the keyword to it, so later submits reuse the same fragment. Cancel finishes the
 * screen. A RESULT_OK returned for request code 1003 is passed on as this activity's own RESULT_OK
 * before finishing. CustomerListActivity starts this screen with 1003, so it receives that result
 * and reloads its starred list.
 */
package com.norvano.czyp.ui.customer.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.norvano.czyp.R
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.ui.common.widget.SearchView
import com.norvano.czyp.ui.customer.fragment.AllCustomerFragment
import com.norvano.czyp.util.KeyboardUtils
import com.norvano.czyp.util.StringUtils
import kotlinx.android.synthetic.main.activity_search_customer.*
import kotlinx.android.synthetic.main.common_search_view.*

class SearchCustomerActivity : BaseActivity() {

    // Null until the first non-blank submit.
    private var fragment: AllCustomerFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_customer)
        setupSearchView()
    }

    private fun setupSearchView() {
        viewSearch.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onSubmit(query: String) {
                if (StringUtils.isEmpty(query)) {
                    Toast.makeText(this@SearchCustomerActivity, getString(R.string.search_empty), Toast.LENGTH_SHORT).show()
                } else {
                    KeyboardUtils.hideKeyboard(etSearch)
                    if (fragment == null) {
                        addResultFragment()
                    }
                    fragment?.setKeyword(query)
                }
            }

            override fun onCancel() {
                finish()
            }
        })
    }

    private fun addResultFragment() {
        val customerFragment = AllCustomerFragment()
        fragment = customerFragment
        supportFragmentManager.beginTransaction()
                .add(R.id.container, customerFragment)
                .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1003) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
