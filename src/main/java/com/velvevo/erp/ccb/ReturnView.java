package com.velvevo.erp.ccb;

import com.velvevo.pub.BaseView;

import java.util.List;

/**
 * A Java interface, so that views may take the product list as List or as MutableList.
 */
public interface ReturnView extends BaseView {
    /**
     * The empty default body makes overriding optional; unimplemented calls do nothing.
     */
    default void orderDetailListSuccess(List<ProductBean> list, String returnNum) {}
}
