package com.erp.ccb.activity.mine.direct

import com.velvevo.erp.ccb.DirectOrderDetailBean

/**
 * 订单详情加载完成回调
 */
val OrderDetailLoadCallback : (orderDetailBean: DirectOrderDetailBean) -> Unit = { orderDetailBean: DirectOrderDetailBean ->

}
