/*
 * Sets or clears the shop id and shop name as custom values on the GrowingIO singleton, with the
 * id turned into a string and clearing writing empty strings.
 */
package com.norvano.czyp.util

import com.growingio.android.sdk.collection.GrowingIO

class GrowingTracker {
    companion object {
        fun setShopInfo(shopId: Int, shopName: String?) {
            with(GrowingIO.getInstance()) {
                setCS1("shop_id","$shopId")
                setCS3("shop_name", shopName)
            }
        }

        fun clearShopInfo() {
            with(GrowingIO.getInstance()) {
                setCS1("shop_id","")
                setCS3("shop_name", "")
            }
        }
    }
}
