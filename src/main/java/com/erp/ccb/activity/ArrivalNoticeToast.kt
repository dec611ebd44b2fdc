package com.erp.ccb.activity

import com.velvevo.pub.util.showToast

/**
 * 提示在指定天数内到货时会通过消息通知提醒
 */
val arrivalNoticeToast: (String) -> Unit = { day: String ->
    showToast("如果${day}天内到货，会通过消息通知提醒您")
}
