/*
 * Main screen that hosts a two-page tab pager. Each time it resumes, it asks AppUpdateChecker to
 * check for an update. When it is destroyed because it is finishing, it asks CacheManager to trim
 * the cache.
 */
package com.norvano.czyp.ui.home

import android.os.Bundle

import com.norvano.czyp.R
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.ui.version.AppUpdateChecker
import com.norvano.czyp.util.CacheManager
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity() {

    lateinit var adapter: HomePagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setupPager()
    }

    private fun setupPager() {
        adapter = HomePagerAdapter(supportFragmentManager)
        content.adapter = adapter
        tab.setViewPager(content)
    }

    override fun onDestroy() {
        // isFinishing is false when the activity is destroyed for a configuration change, so
        // rotation does not run the cache check.
        if (isFinishing) {
            CacheManager.clearCacheIfOversized(this)
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        AppUpdateChecker.checkUpdate(this)
    }
}
