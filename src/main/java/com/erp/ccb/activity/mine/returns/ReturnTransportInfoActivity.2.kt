package com.erp.ccb.activity.mine.returns

/**
 * 填写退货物流信息
 */
const val IS_DIRECT_BACK = "is_direct_back"
/**
 * 填写退货物流信息-通知-刷新退货明细
 */
const val NOTIFY_RETURN_TRANSPORT_ADD = "NOTIFY_RETURN_TRANSPORT_ADD"
