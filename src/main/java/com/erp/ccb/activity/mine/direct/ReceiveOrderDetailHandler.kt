/*
 * Acts as the success callback for detail reloads triggered by change_order_detail; it leaves the
 * received bean unused.
 */
package com.erp.ccb.activity.mine.direct

import com.velvevo.erp.ccb.DirectOrderDetailBean

internal object ReceiveOrderDetailHandler: (DirectOrderDetailBean) -> Unit {
    override fun invoke(it: DirectOrderDetailBean) {

    }
}
