package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView

/**
 * Every callback has an empty default, so a view overrides only the ones it needs.
 */
interface BankView : BaseView {
    fun bankListSuccess(addressList: List<BankBean>) {}
    fun bankDeletSuccess() {}
    fun bankSaveSuccess(id: String) {}
}
