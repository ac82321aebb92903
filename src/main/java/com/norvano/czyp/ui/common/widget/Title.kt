/*
 * TitleBar subclass with a helper that places a clickable icon on the right side, using the shared
 * button background.
 */
package com.norvano.czyp.ui.common.widget

import android.content.Context
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.norvano.czyp.R
import com.norvano.czyp.ui.base.widget.TitleBar

class Title constructor(
    context: Context, attrs: AttributeSet?
) : TitleBar(context, attrs) {

    fun addRightImage(@DrawableRes iconRes: Int, clickListener: View.OnClickListener): ImageView {
        val item = TitleBar.TitleBarItemBuilder(context)
        item.setIconRes(iconRes)
        item.setBackgroundRes(R.drawable.bg_button)
        item.setClickListener(clickListener)
        // The result is cast to ImageView, so callers get the created icon view back and can
        // adjust it later.
        return addRightItem(item) as ImageView
    }

}
