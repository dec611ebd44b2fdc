/*
 * Callback interface through which recharge results reach a view; every method has an empty
 * default body, so implementers override only the callbacks they need.
 */
package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView
import com.velvevo.pub.bean.PageDataBean

interface RechargeView :BaseView{

    fun rechargeListSuccess(pageDataBean: PageDataBean<RechargeBean>) {}

    fun rechargeDetailSuccess(rechargeBean: RechargeBean) {}

    fun rechargeCommitSuccess() {}

    fun rechargeRiskControlSuccess(rechargeBean: RechargeBean) {}

    fun rechargeCheckPayStatusError(errorMsg: String) {}

    /**
     * Status, order id and amount all arrive as strings.
     */
    fun rechargeCheckPayStatusSuccess(payStatus:String,orderId: String,payAmount: String) {}

    fun rechargeOnlineSuccess(rechargeBean: RechargeBean){}

    fun rechargeOnlineDetailSuccess(rechargeInfoBean: RechargeInfoBean){}
}
