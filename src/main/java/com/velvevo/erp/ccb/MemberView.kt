/*
 * View contract whose default no-op lets implementers ignore paged bean results.
 */
package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView
import com.velvevo.pub.bean.PageDataBean

interface MemberView : BaseView {
    fun beanListSuccess(pageDataBean: PageDataBean<MemberBean>) {}
}
