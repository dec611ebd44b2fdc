/*
 * Intent extra keys shared by PreviewActivity and its callers.
 */
@file:JvmName("PreviewActivityKt")

package com.erp.ccb.activity.mine.delivery

//跳转携带参数
const val BUNDLE_ORDER_NAMES = "fileName"
const val BUNDLE_ORDER_TYPES = "fileType"
