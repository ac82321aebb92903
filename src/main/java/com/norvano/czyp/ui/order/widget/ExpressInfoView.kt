/*
 * Shows one shipment's express company, status and tracking number, and passes its tracking list
 * to the nested ExpressDetailInfoView. A null express leaves whatever was shown before.
 */
package com.norvano.czyp.ui.order.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.norvano.czyp.R
import com.norvano.czyp.entity.Express
import kotlinx.android.synthetic.main.view_express_info.view.*

class ExpressInfoView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_express_info, this, true)
    }

    fun setExpressInfoView(express: Express?) {
        if (express == null) {
            return
        }

        tvExpressName.text = context.getString(R.string.express_name, express.name)
        // express.status is a string resource id, resolved first and then formatted into
        // express_status.
        tvExpressStatus.text = context.getString(R.string.express_status, context.getString(express.status))
        tvExpressNum.text = context.getString(R.string.express_num, express.num)

        // The tracking rows are replaced on each call.
        viewExpressDetail.addExpressItems(express.list)
    }
}
