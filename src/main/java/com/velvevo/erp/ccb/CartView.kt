/*
 * Screen-side results that the cart presenter and its callbacks call. Every method has an empty
 * default body, so an implementer overrides only the results it shows. settleDeliveryCartSuccess
 * receives the whole response JSON as text, and addCartError receives the server's error message.
 */
package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView

interface CartView : BaseView {
    /**
     * 获取购物车商品种类
     */
    fun loadCartKindNum() {}

    /**
     * 获取直送商品
     */
    fun loadDirectSendListSuccess(directSendBean: DirectSendBean) {}

    fun loadDirectSendListFail() {}


    /**
     *获取特价商品
     */
    fun loadSpecialCartListSuccess(specialSendBean: SpecialSendBean) {}

    fun loadSpecialCartListFail() {}

    /**
     *获取配送商品
     */
    fun loadDeliveryListSuccess(list: List<ProductBean>?) {}

    fun loadDeliveryListFail() {}

    /**
     *删除商品失败
     */
    fun deletProFail() {}

    fun addCartError(error: String) {}

    /**
     * 直送商品结算成功
     */
    fun settleDirectCartSuccess(ids: String, proIds: String, supplierId: String, promotionList: String = "") {}

    /**
     * 特价商品结算成功
     */
    fun settleSpecialCartSuccess(orderId: String) {}

    /**
     * 配送商品结算成功
     */
    fun settleDeliveryCartSuccess(orderInfo: String) {}

}
