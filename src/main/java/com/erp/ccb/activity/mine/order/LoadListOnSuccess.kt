/*
 * A callback that takes a page of order list beans, ignores it and does nothing.
 */
package com.erp.ccb.activity.mine.order

import com.velvevo.erp.ccb.OrderListBean
import com.velvevo.pub.bean.PageDataBean

internal object LoadListOnSuccess : (PageDataBean<OrderListBean>) -> Unit {
    override fun invoke(it: PageDataBean<OrderListBean>) {}
}
