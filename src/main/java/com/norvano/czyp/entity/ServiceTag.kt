/*
 * After-sales service tag that can be put in a Bundle; its fields go through the Parcel as name
 * then txt, and both may be null.
 */
package com.norvano.czyp.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 售后服务标签：name 标题，txt 说明。放进 Bundle 传给服务弹窗，所以是 Parcelable。
 */
class ServiceTag(
    var name: String? = null,
    var txt: String? = null
) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    constructor(source: Parcel) : this(source.readString(), source.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(txt)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ServiceTag> {
            override fun createFromParcel(source: Parcel) = ServiceTag(source)
            override fun newArray(size: Int) = arrayOfNulls<ServiceTag>(size)
        }
    }
}
