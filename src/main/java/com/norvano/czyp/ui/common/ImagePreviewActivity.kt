/*
 * Shows full-screen, swipeable previews of the image strings passed in "image_list", opening at
 * "position". Each page is built by ImagePreviewAdapter, and a page indicator follows the pager.
 */
package com.norvano.czyp.ui.common

import android.os.Bundle
import com.norvano.czyp.R
import com.norvano.czyp.ui.base.activity.BaseActivity
import com.norvano.czyp.util.StatusBarUtils
import com.norvano.czyp.util.setLightStatusBar
import kotlinx.android.synthetic.main.activity_image_preview.*

class ImagePreviewActivity : BaseActivity() {
    // A missing intent or extra gives an empty list.
    val images: ArrayList<String> by lazy {
        val stringArrayListExtra = if (intent != null) intent.getStringArrayListExtra("image_list") else null
        ArrayList<String>().apply {
            if (stringArrayListExtra != null) {
                addAll(stringArrayListExtra)
            }
        }
    }
    val position: Int by lazy { if (intent != null) intent.getIntExtra("position", 0) else 0 }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)

        StatusBarUtils.setStatusBarStyle(this, immersive = true, dark = false)
        window.setLightStatusBar(false)
        setupViewPager()
    }

    private fun setupViewPager() {
        viewPager.adapter = ImagePreviewAdapter(this)
        indicator.setViewPager(viewPager)
        // The indicator's observer is registered before setItems, so it sees the item count
        // change.
        viewPager.adapter?.registerDataSetObserver(indicator.dataSetObserver)
        (viewPager.adapter as ImagePreviewAdapter).setItems(images)
        // A position outside the list keeps the first page. For example, position 5 with 3 images
        // opens image 0.
        if (position in 0..(images.size - 1)) {
            viewPager.currentItem = position
        }
    }
}
