package com.velvevo.business.erp

import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.BaseView
import com.velvevo.pub.bean.PageDataBean

/**
 * Every callback has an empty default, so implementers override only the ones they use.
 */
interface ControlApView : BaseView{
    fun brandInfoListSuccess(userList:List<ProductBean>?,supplierList:List<ProductBean>?){}
    fun brandOtherSuccess(pageDataBean: PageDataBean<ProductBean>){}
    fun productListSuccess(pageDatasBean: PageDatasBean<ProductBean>){}
    fun brandApplySuccess(){}
}
