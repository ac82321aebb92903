/*
 * Custom tile that inflates its own layout, reads an icon and label from XML attributes, and
 * passes property writes straight through to the child views it contains.
 */
package com.norvano.czyp.ui.shop.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import com.norvano.czyp.R
import com.norvano.czyp.ui.common.widget.BadgeView

class EntranceTile @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null)
    : ConstraintLayout(context, attrs) {

    var icon: Int? = null
        set(value) {
            field = value
            // A null icon only updates the field; the image already shown stays. When the XML
            // attribute is absent, init passes 0 here, which is not null, so setImageResource(0)
            // runs.
            value?.let { findViewById<ImageView>(R.id.entrance_tile_icon)!!.setImageResource(it) }
        }

    var label: CharSequence? = null
        get() = findViewById<TextView>(R.id.entrance_tile_label)!!.text
        set(value) {
            field = value
            findViewById<TextView>(R.id.entrance_tile_label)!!.text = value
        }

    var badge: Int = 0
        get() = findViewById<BadgeView>(R.id.entrance_badge)!!.badge
        set(value) {
            field = value
            findViewById<BadgeView>(R.id.entrance_badge)!!.badge = value
        }

    init {
        // Must run before the attribute reads below, because every setter looks up child views
        // with !!, which throws if the layout is not attached yet.
        LayoutInflater.from(context).inflate(R.layout.view_entrance_tile, this, true)

        val array = context.obtainStyledAttributes(attrs, R.styleable.EntranceTile, 0, 0)
        icon = array.getResourceId(R.styleable.EntranceTile_entranceIcon, 0)
        label = array.getString(R.styleable.EntranceTile_entranceLabel)
        array.recycle()
    }
}
