package com.velvevo.erp.ccb;

import com.velvevo.pub.BaseView;

import java.util.List;

/**
 * Every callback has an empty default, so a view overrides only the ones it needs.
 * A Java interface, so that views may take the bank list as List or as MutableList.
 */
public interface BankView extends BaseView {
    default void bankListSuccess(List<BankBean> addressList) {}
    default void bankDeletSuccess() {}
    default void bankSaveSuccess(String id) {}
}
