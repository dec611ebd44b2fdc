package com.velvevo.erp.ccb

/**
 * This compile-time constant is inlined where it is used, so changing the string requires
 * recompiling every user.
 */
const val NOTIFY_DOWN_ATTACHMENT = "down_attachment"
