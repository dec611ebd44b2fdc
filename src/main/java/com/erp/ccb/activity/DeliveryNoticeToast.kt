/*
 * Turns the day string it receives into a toast that promises a message notice on arrival.
 */
package com.erp.ccb.activity

import com.velvevo.pub.util.showToast

internal object DeliveryNoticeToast : (String) -> Unit {

    override fun invoke(it: String) {
        showToast("如果" + it + "天内到货，会通过消息通知提醒您")
    }
}
