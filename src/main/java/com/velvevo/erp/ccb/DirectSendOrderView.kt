/*
 * Declares the callbacks a screen gets for direct-send order list, detail, receipt, deletion,
 * product quantity, settlement and update results. Every callback has an empty default body, so an
 * implementing view overrides only the ones it handles.
 */
package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView
import com.velvevo.pub.bean.PageDataBean

/**
 *  @ClassName:    DirectSendOrderView
 */
public interface DirectSendOrderView : BaseView {
    /**
     * 直送订单列表数据成功回调
     */
    fun dsOrderListSuccess(dataBean: PageDataBean<DSOrderListBean>) {}
    /**
     * Overload with no page data; overriding one of the two dsOrderListSuccess variants does not
     * cover the other.
     */
    fun dsOrderListSuccess() {}
    /**
     *直送订单列表数据失败回调
     */
    fun dsOrderListFail() {}
    /**
     * 订单详情成功回调
     */
    fun dsOrderDetailSuccess(directOrderDetailBean: DirectOrderDetailBean, products: String, benefits: String) {}
    /**
     * 订单详情失败回调
     */
    fun dsOrderDetailFail() {}
    fun orderComfirmReceiptSuccess() {}
    fun orderDelOrBackSuccess() {}
    fun orderDetailError() {}
    fun orderDetailListFail() {}
    fun orderDetailListSuccess(list: List<ProductBean>) {}
    fun orderProDeleteSuccess(detailIdList: MutableList<String>) {}
    /**
     * position defaults to -1 when the caller leaves it out.
     */
    fun orderProNumSuccess(proNum: String, position: Int = -1) {}
    fun orderSettlementError() {}
    fun orderSettlementSuccess(orderId: String, payAmount: String) {}
    fun orderUpdateSuccess() {}
}
