package com.velvevo.erp.ccb;

import com.velvevo.pub.BaseView;

import java.util.List;

/**
 * Every callback has an empty default body, so implementers override only what they need.
 * A Java interface, so that views may take the lists as List or as MutableList.
 */
public interface CouponView extends BaseView {

    default void couponListSuccess(List<CouponBean> coupconBean) {}

    default void couponMemberListSuccess(List<MemberCoupon> coupconBean) {}

    default void couponDetailSuccess(PageDatasBean<CouponBean> pageDataBean) {}

    default void selectCouponSuccess() {}

    default void selectCouponFailure() {}

    default void couponInfoSuccess(String couponTotalCount) {}
}
