/*
 * Callbacks that LoginPresenter fires. Each has an empty default, so a view overrides only what it
 * needs.
 */
package com.velvevo.business.common

import com.velvevo.pub.BaseView

interface LoginView : BaseView {

    fun loginSuccess(store: String?, storeId: String?, result: String) {}

    fun loginFail(){}

    fun silentLoginFail() {}

    fun getMsgCodeSuccess(){}
}
