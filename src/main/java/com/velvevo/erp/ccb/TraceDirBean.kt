/*
 * Carries a direct-supply order's waybill and tracking details, and writes them to a Parcel in
 * declaration order.
 */
package com.velvevo.erp.ccb

import android.os.Parcel
import android.os.Parcelable

/**
 * 物流包裹（直供订单）：物流单与物流明细
 */
data class TraceDirBean(
    val status: String,
    val logisticsName: String,
    val logisticsNo: String,
    val receiveAddress: String,
    val details: List<TDetailBean>
) : Parcelable {
    /**
     * Reads the four strings and then the details list, matching writeToParcel; null strings
     * become empty and a null list becomes an empty ArrayList.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.createTypedArrayList(TDetailBean) ?: arrayListOf()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(logisticsName)
        parcel.writeString(logisticsNo)
        parcel.writeString(receiveAddress)
        parcel.writeTypedList(details)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TraceDirBean> {
        override fun createFromParcel(parcel: Parcel): TraceDirBean = TraceDirBean(parcel)

        override fun newArray(size: Int): Array<TraceDirBean?> = arrayOfNulls(size)
    }
}
