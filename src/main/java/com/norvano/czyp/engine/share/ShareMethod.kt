/*
 * The four ways content can be shared.
 */
package com.norvano.czyp.engine.share

enum class ShareMethod {
    FRIEND, MOMENTS, MULTI_IMAGE, QR_CODE
}
