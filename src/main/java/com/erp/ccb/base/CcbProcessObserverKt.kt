/*
 * Holds process-wide state shared by CcbProcessObserver and its callers: the background flag, the
 * entry type and the timing helper.
 */
@file:JvmName("CcbProcessObserverKt")

package com.erp.ccb.base

// 标志在前后台的标志
var IS_BACKGROUND = false

val isBackground: Boolean
    get() = IS_BACKGROUND

var ENTER_APP_TYPE = "-1"

val PUBLIC_RECORD_APP_TIME = RecordAppTimeHelper
