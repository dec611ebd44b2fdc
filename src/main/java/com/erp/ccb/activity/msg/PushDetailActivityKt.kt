/*
 * Declares the extra key controlling whether PushDetailActivity marks messages read.
 */
@file:JvmName("PushDetailActivityKt")

package com.erp.ccb.activity.msg

const val BUNDLE_PUSH_MESSAGE_STATUS = "message_status"//消息状态
