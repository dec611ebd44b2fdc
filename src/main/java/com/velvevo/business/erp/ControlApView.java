package com.velvevo.business.erp;

import com.velvevo.erp.ccb.ProductBean;
import com.velvevo.pub.BaseView;

import java.util.List;

/**
 * Every callback has an empty default, so implementers override only the ones they use.
 * A Java interface, so that views may take the brand lists as List or as MutableList.
 */
public interface ControlApView extends BaseView {
    default void brandInfoListSuccess(List<ProductBean> userList, List<ProductBean> supplierList) {}
    default void brandOtherSuccess(com.velvevo.erp.ccb.PageDatasBean<ProductBean> pageDataBean) {}
    default void productListSuccess(PageDatasBean<ProductBean> pageDatasBean) {}
    default void brandApplySuccess() {}
}
