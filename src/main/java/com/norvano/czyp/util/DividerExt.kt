package com.norvano.czyp.util

import android.support.annotation.DrawableRes
import android.support.v7.widget.RecyclerView

/**
 * Adds a divider under each item, the last one included (see DividerUtils).
 */
fun RecyclerView.addDivider(@DrawableRes dividerId: Int) = DividerUtils.addDivider(this, dividerId)
