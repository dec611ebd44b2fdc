/*
 * Lists the callbacks DeliveryOrderPresenter calls when its requests finish, each with an empty
 * default body, so a screen overrides only the outcomes it cares about. orderDetailSuccess also
 * gets the fee amount JSON text and the product array text, either possibly empty, and
 * orderProNumSuccess gets a row position that defaults to -1.
 */
package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView
import com.velvevo.pub.bean.PageDataBean

interface DeliveryOrderView : BaseView {

    fun orderListSuccess(pageDataBean: PageDataBean<OrderListBean>) {

    }

    fun orderError() {

    }

    fun orderListFail() {

    }

    fun orderDetailSuccess(orderDetailBean: OrderDetailBean, str: String, products: String) {

    }

    fun orderDetailError() {

    }

    fun orderDetailFail() {

    }

    fun orderSettlementSuccess(orderId: String, payAmount: String) {

    }

    fun orderSettlementError() {

    }

    fun lessRuleSuccess(pageDataBean: PageDataBean<LessRuleBean>) {

    }

    fun orderProListSuccess(pageDataBean: PageDataBean<ProductBean>) {

    }

    fun orderProListFail() {

    }

    fun orderReportSuccess(pageDataBean: PageDataBean<ProductBean>) {

    }

    fun orderReportFail() {

    }

    fun orderDeleteOrBackSuccess() {

    }

    fun orderProDeleteSuccess(detailIdList: MutableList<String>) {

    }

    fun orderProNumSuccess(proNum: String, position: Int = -1) {

    }
}
