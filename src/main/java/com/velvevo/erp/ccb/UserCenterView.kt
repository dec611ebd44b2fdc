/*
 * Receives the results from UserCenterPresenter, and every callback has an empty default body, so
 * an implementer overrides only the ones it needs.
 */
package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView
import com.velvevo.pub.bean.PageDataBean

interface UserCenterView : BaseView {
    fun loadUserMsgSuccess(userMsgBean: UserMsgBean){}
    fun pointDetailSuccess(pageDataBean: PageDataBean<PointBean>, pointsTotalAmount: String){}
    fun pointDetailFail(){}
    fun accountDetailSuccess(pageDataBean: PageDataBean<AccountBean>, balance: String, availableBalance: String){}
    fun accountDetailFail(){}
    fun userInfoSuccess(userInfo: UserInfo){}
    fun modifyPwdSuccess(){}
    fun loadOrderCountSuccess(userMsgBean: UserMsgBean){}
}
