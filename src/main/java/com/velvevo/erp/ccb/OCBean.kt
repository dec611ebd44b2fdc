/*
 * Holds one unique-code lookup result and implements Parcelable, so it can be written to a Parcel
 * and put in an Intent or Bundle.
 */
package com.velvevo.erp.ccb

import android.os.Parcel
import android.os.Parcelable

/**
 * 唯一码查询结果：商品、配送中心、购买方、时间与发货单号
 */
data class OCBean(
    val productCode: String,
    val productName: String,
    val dcName: String,
    val fsoName: String,
    val createTime: String,
    val orderCode: String
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them; a null string becomes an empty
     * one.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productCode)
        parcel.writeString(productName)
        parcel.writeString(dcName)
        parcel.writeString(fsoName)
        parcel.writeString(createTime)
        parcel.writeString(orderCode)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion is named CREATOR, so Android's Parcelable machinery finds it as the class's
     * static CREATOR field.
     */
    companion object CREATOR : Parcelable.Creator<OCBean> {
        override fun createFromParcel(parcel: Parcel): OCBean = OCBean(parcel)

        override fun newArray(size: Int): Array<OCBean?> = arrayOfNulls(size)
    }
}
