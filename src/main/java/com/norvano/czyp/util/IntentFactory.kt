/*
 * Builds implicit intents addressed by custom action strings, putting the target's int id under
 * "id" or an image list plus start position. The list is copied into an ArrayList because that
 * type is Serializable and fits a putExtra overload, which a plain List does not.
 */
package com.norvano.czyp.util

import android.content.Intent

object IntentFactory {
    fun productDetailIntent(productId: Int) = Intent("com.norvano.czyp.VIEW_PRODUCT_DETAIL").apply {
        putExtra("id", productId)
    }

    fun imagePreviewIntent(imageList: List<String>, position: Int) =
            Intent("com.norvano.czyp.VIEW_IMAGE_PREVIEW").apply {
                putExtra("image_list", ArrayList<String>().also {
                    it.addAll(imageList)
                })
                putExtra("position", position)
            }

    fun customerDetailIntent(customerId: Int) = Intent("com.norvano.czyp.VIEW_CUSTOMER_DETAIL").apply {
        putExtra("id", customerId)
    }

    fun orderDetailIntent(orderId: Int) = Intent("com.norvano.czyp.VIEW_ORDER_DETAIL").apply {
        putExtra("id", orderId)
    }
}
