/*
 * Defines an order detail callback whose invocation takes no action.
 */
package com.erp.ccb.activity.mine.delivery

import com.velvevo.erp.ccb.OrderDetailBean

object OrderDetailLoadedCallback : (OrderDetailBean) -> Unit {
    override fun invoke(it: OrderDetailBean) {
    }
}
