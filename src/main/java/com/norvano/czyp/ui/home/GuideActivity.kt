/*
 * Shows a swipeable walkthrough of guide images and then hands off to sign-in. During onCreate it
 * writes false to the first-run preference, wires the two buttons, and then builds the pager
 * adapter and indicator before giving the adapter its image list. A page-change listener switches
 * which of the two buttons is visible, and either button opens the sign-in screen and closes this
 * one.
 */
package com.norvano.czyp.ui.home

import android.os.Bundle
import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.View

import com.norvano.czyp.R
import com.norvano.czyp.util.preference.putPreference
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.ui.auth.SignInActivity
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.util.StatusBarUtils
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity() {

    // Assigned in initViews; the page listener reads its count, so it must be set before the user
    // can swipe.
    lateinit var adapter: GuideAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        initViews()
    }

    private fun initViews() {
        StatusBarUtils.setStatusBarStyle(this, false, false)
        // The flag is written as soon as the screen is built, so any way of leaving, including the
        // back button, still leaves it set to false.
        markGuideShown()

        bindClickListeners()

        val items = ArrayList<Int>()
        items.add(R.mipmap.ic_guide_1)
        items.add(R.mipmap.ic_guide_2)
        items.add(R.mipmap.ic_guide_3)
        items.add(R.mipmap.ic_guide_4)

        adapter = GuideAdapter(this)
        vpGuide.adapter = adapter
        guideIndicator.setViewPager(vpGuide)
        // The indicator's observer is registered before the items are assigned, so it can hear any
        // data-set change that the assignment reports.
        adapter.registerDataSetObserver(guideIndicator.dataSetObserver)
        adapter.items = items
    }

    private fun markGuideShown() {
        preferences.putPreference(PrefKeys.isFirstRunPref, false)
    }

    private fun bindClickListeners() {
        jump.setOnClickListener { skipToSignIn() }
        enter.setOnClickListener { skipToSignIn() }

        vpGuide.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // ViewPager does not call this for the first page shown, so the starting visibility of
            // the two buttons comes from the layout.
            override fun onPageSelected(position: Int) {
                // Only the last page shows the enter button instead of the skip button
                if (position != (adapter.count - 1)) {
                    jump.visibility = View.VISIBLE
                    enter.visibility = View.GONE
                } else {
                    jump.visibility = View.GONE
                    enter.visibility = View.VISIBLE
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    // Calling finish here removes the guide from the back stack, so pressing back on sign-in does
    // not return to it.
    private fun skipToSignIn() {
        val intent = Intent(this, SignInActivity::class.java)
        startActivity(intent)
        finish()
    }
}
