/*
 * Supplies one zoomable PhotoView per page, fitted and centered inside the page. Each view loads
 * its string item through ImageLoader, and tapping the image finishes the hosting activity.
 */
package com.norvano.czyp.ui.common

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.norvano.czyp.engine.imageloader.ImageLoader
import com.norvano.czyp.ui.base.widget.loopvp.ListPagerAdapter

class ImagePreviewAdapter(
        val activity: Activity
) : ListPagerAdapter<String>() {

    /**
     * scale to fit type
     * [ImageView.ScaleType.FIT_CENTER]
     */
    override fun createView(container: ViewGroup): View {
        val photoView = uk.co.senab.photoview.PhotoView(container.context)
        photoView.scaleType = ImageView.ScaleType.FIT_CENTER
        photoView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Tapping any page closes the preview.
        photoView.setOnViewTapListener { _, _, _ ->
            activity.finish()
        }

        return photoView
    }

    override fun bindView(view: View, position: Int, item: String?) {
        // The item may be null, and it is passed to ImageLoader unchanged.
        ImageLoader(view.context).load(item).into(view as ImageView)
    }
}
