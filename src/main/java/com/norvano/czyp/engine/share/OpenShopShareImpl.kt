/*
 * Shares an invite link built from the default HTTP base URL. The link has the path "b", the query
 * qr=1, and a fragment route carrying the stored invite code. The class has no fields, so
 * parceling writes nothing and CREATOR just returns a new instance.
 */
package com.norvano.czyp.engine.share

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.norvano.czyp.App
import com.norvano.czyp.R
import com.norvano.czyp.net.http.api.HttpApi
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.util.preference.readPreference

class OpenShopShareImpl() : IQrShareable, IUrlShareable {
    override fun getShareTitle(): String = App.appContext.getString(R.string.share_title)

    override fun getShareUrl(): Uri {
        val uriBuilder = Uri.parse(HttpApi.defaultUrl).buildUpon()
        // path replaces any path the base URL had.
        uriBuilder.path("b")
        uriBuilder.appendQueryParameter("qr", "1")
        // The fragment is taken as already encoded, so the code is inserted as read. For example,
        // code 123 gives a URI ending in "/b?qr=1#/invite?code=123".
        uriBuilder.encodedFragment("/invite?code=${App.preferences.readPreference(PrefKeys.inviteCodePref)}")
        return uriBuilder.build()
    }

    override fun getShareImageUrl(): String? = null

    constructor(parcel: Parcel) : this() {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OpenShopShareImpl> {
        override fun createFromParcel(parcel: Parcel): OpenShopShareImpl {
            return OpenShopShareImpl(parcel)
        }

        override fun newArray(size: Int): Array<OpenShopShareImpl?> {
            return arrayOfNulls(size)
        }
    }
}
