package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView

interface AddressView : BaseView {

    /**
     * Empty default bodies let each view override only the callbacks it uses.
     */
    fun addressListSuccess(addressList: List<AddressBean>) {}

    fun addressInfoSuccess(addressBean: AddressBean) {}

    fun addressDeletSuccess() {}

    fun addressSaveSuccess() {}
}
