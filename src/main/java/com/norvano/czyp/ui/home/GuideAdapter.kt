/*
 * Builds the guide pager's pages from items that are drawable resource ids. createView inflates
 * item_guide into the container without attaching it, and bindView sets the item as the image of
 * that page's ivGuide view.
 */
package com.norvano.czyp.ui.home

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.norvano.czyp.R
import com.norvano.czyp.ui.base.widget.loopvp.ListPagerAdapter

class GuideAdapter(private val activity: Activity) : ListPagerAdapter<Int>() {

    override fun bindView(view: View, position: Int, item: Int) {
        val ivGuide = view.findViewById<ImageView>(R.id.ivGuide)
        ivGuide.setImageResource(item)
    }

    override fun createView(container: ViewGroup): View {
        return LayoutInflater.from(activity).inflate(R.layout.item_guide, container, false)
    }
}
