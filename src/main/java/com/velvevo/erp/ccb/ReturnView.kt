package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView

interface ReturnView: BaseView{
    /**
     * The empty default body makes overriding optional; unimplemented calls do nothing.
     */
    fun orderDetailListSuccess(list: MutableList<ProductBean>, returnNum: String) {}
}
