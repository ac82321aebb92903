/*
 * Inviter returned for an invitation code, carried between screens through a Parcel that is
 * written and read back field by field.
 */
package com.norvano.czyp.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 邀请码的邀请人（shop/check/{code}）；放进 Bundle 传给开店页，所以是 Parcelable。
 */
class Invitee(
    var name: String = "",
    var logo: String? = null
) : Parcelable {

    /**
     * A null name read from the Parcel becomes an empty string, so name stays non-null.
     */
    constructor(source: Parcel) : this(source.readString() ?: "", source.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Same order as the Parcel constructor reads.
        dest.writeString(name)
        dest.writeString(logo)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Invitee> {
            override fun createFromParcel(source: Parcel) = Invitee(source)
            override fun newArray(size: Int) = arrayOfNulls<Invitee>(size)
        }
    }
}
