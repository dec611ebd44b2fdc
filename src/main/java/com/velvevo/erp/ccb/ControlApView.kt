/*
 * Callbacks that ControlApPresenter uses to hand parsed results to the screen. Every method has an
 * empty default body, so an implementer overrides only the results it needs.
 */
package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView
import com.velvevo.pub.bean.PageDataBean

interface ControlApView : BaseView {

    fun brandOtherSuccess(pageDataBean: PageDataBean<ProductBean>) {}

    fun brandAllSuccess(pageDataBean: PageDataBean<ProductBean>) {}

    fun productListSuccess(pageDatasBean: PageDatasBean<ProductBean>) {}

    fun brandApplySuccess() {}

    fun brandInfoListSuccess(userList: MutableList<ProductBean>, supplierList: MutableList<ProductBean>, platformList: MutableList<ProductBean>) {}
}
