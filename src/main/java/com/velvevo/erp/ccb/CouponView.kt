package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView
import com.velvevo.pub.bean.PageDataBean

/**
 * Every callback has an empty default body, so implementers override only what they need.
 */
interface CouponView : BaseView {

    fun couponListSuccess(coupconBean: List<CouponBean>){}

    fun couponMemberListSuccess(coupconBean: List<MemberCoupon>){}

    fun couponDetailSuccess(pageDataBean: PageDataBean<CouponBean>){}

    fun selectCouponSuccess(){}

    fun selectCouponFailure(){}

    fun couponInfoSuccess(couponTotalCount:String){}
}
