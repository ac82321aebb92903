/*
 * Parcelable share content: a title, a target Uri, and a description defaulting to a string
 * resource.
 */
package com.norvano.czyp.engine.share

import android.net.Uri
import android.os.Parcelable
import com.norvano.czyp.App
import com.norvano.czyp.R

interface IShareable : Parcelable {

    fun getShareTitle(): String
    fun getShareUrl(): Uri
    fun getShareDescription(): String = App.appContext.getString(R.string.share_description)
}
