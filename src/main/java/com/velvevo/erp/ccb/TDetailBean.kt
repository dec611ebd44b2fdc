/*
 * Carries a message, append flag, code and trace time across Android components by writing them
 * into a Parcel field by field and rebuilding them through CREATOR.
 */
package com.velvevo.erp.ccb

import android.os.Parcel
import android.os.Parcelable

data class TDetailBean(
    val msg: String,
    val requireAppend: Boolean,
    val code: String,
    val traceTime: String
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them, and any null string read fails
     * the !! check.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readByte() != 0.toByte(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(msg)
        // The flag is stored as 1 or 0, and any nonzero byte reads back as true.
        parcel.writeByte(if (requireAppend) 1 else 0)
        parcel.writeString(code ?: "")
        parcel.writeString(traceTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TDetailBean> {
        override fun createFromParcel(parcel: Parcel): TDetailBean {
            return TDetailBean(parcel)
        }

        override fun newArray(size: Int): Array<TDetailBean?> {
            return arrayOfNulls(size)
        }
    }
}
