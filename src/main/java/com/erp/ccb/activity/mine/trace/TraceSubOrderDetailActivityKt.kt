/*
 * Opens TraceSubOrderDetailActivity with the sub-order id stored under BUNDLE_TSOD_ID, the key
 * that loadList reads back.
 */
@file:JvmName("TraceSubOrderDetailActivityKt")

package com.erp.ccb.activity.mine.trace

import android.content.Context
import android.os.Bundle

import com.velvevo.pub.util.jumpNewPage

const val BUNDLE_TSOD_ID = "sub_order_id"

fun gotoTraceSubOrderDetailActivity(context: Context, subOrderId: String) {
    val bundle = Bundle()
    bundle.putString(BUNDLE_TSOD_ID, subOrderId)
    jumpNewPage(context, TraceSubOrderDetailActivity::class.java, bundle)
}
