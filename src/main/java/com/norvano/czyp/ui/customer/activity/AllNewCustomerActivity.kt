/*
 * Shows only new customers, sorted by last buy time, in the AllCustomerFragment from its layout.
 * An OK result for request code 1003 is passed on to the caller and the screen closes.
 */
package com.norvano.czyp.ui.customer.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.norvano.czyp.R
import com.norvano.czyp.entity.Customer
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.ui.customer.fragment.AllCustomerFragment

class AllNewCustomerActivity : BaseActivity() {

    val fragment by lazy { supportFragmentManager.findFragmentById(R.id.llContent) as AllCustomerFragment }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_new_customer)
        setTitle(R.string.new_customer)
        setTitleDividerVisible(true)

        // Configured after setContentView, so the lazy lookup finds the fragment.
        fragment.setSortType(Customer.LAST_BUY_TIME)
        fragment.setNewOnly(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1003) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

}
