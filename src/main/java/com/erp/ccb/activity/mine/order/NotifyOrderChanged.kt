/*
 * When invoked, it calls notifyReceivers twice: first with the order-list change key, two nulls
 * and 1, then with only the member verify key. The order of the two calls is fixed by the body.
 */
package com.erp.ccb.activity.mine.order

import com.velvevo.pub.util.notifyReceivers

internal object NotifyOrderChanged : () -> Unit {
    override fun invoke() {
        notifyReceivers("change_order_list", null, null, 1)
        //发送消息通知刷新数据
        notifyReceivers("NOTIFY_MEMBER_VERIFY")
    }
}
