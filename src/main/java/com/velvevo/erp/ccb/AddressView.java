package com.velvevo.erp.ccb;

import com.velvevo.pub.BaseView;

import java.util.List;

/**
 * A Java interface, so that views may take the address list as List or as MutableList.
 */
public interface AddressView extends BaseView {

    /**
     * Empty default bodies let each view override only the callbacks it uses.
     */
    default void addressListSuccess(List<AddressBean> addressList) {}

    default void addressInfoSuccess(AddressBean addressBean) {}

    default void addressDeletSuccess() {}

    default void addressSaveSuccess() {}
}
