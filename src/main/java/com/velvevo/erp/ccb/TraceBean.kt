/*
 * Holds one mall sub-order's logistics waybill and tracking details, and implements Parcelable so
 * it can be written to a Parcel and rebuilt from one.
 */
package com.velvevo.erp.ccb

import android.os.Parcel
import android.os.Parcelable

/**
 * 物流包裹（商城订单）：一个子订单的物流单与物流明细
 */
data class TraceBean(
    val id: String,
    val status: String,
    val subOrderCode: String,
    val dcName: String,
    val productImgUrl: String,
    val productCount: Int,
    val logisticsName: String,
    val logisticsNo: String,
    val receiveAddress: String,
    val details: List<TDetailBean>
) : Parcelable {
    /**
     * The read order must match writeToParcel exactly: productCount is the sixth value and is read
     * with readInt, and details come last, read with TDetailBean's companion as the Creator. A
     * null list becomes an empty ArrayList.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.createTypedArrayList(TDetailBean) ?: arrayListOf()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(status)
        parcel.writeString(subOrderCode)
        parcel.writeString(dcName)
        parcel.writeString(productImgUrl)
        parcel.writeInt(productCount)
        parcel.writeString(logisticsName)
        parcel.writeString(logisticsNo)
        parcel.writeString(receiveAddress)
        // writeTypedList writes a count and then each item, which createTypedArrayList reads back.
        parcel.writeTypedList(details)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TraceBean> {
        override fun createFromParcel(parcel: Parcel): TraceBean = TraceBean(parcel)

        override fun newArray(size: Int): Array<TraceBean?> = arrayOfNulls(size)
    }
}
