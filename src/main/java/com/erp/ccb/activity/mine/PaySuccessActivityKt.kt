/*
 * Starts PaySuccessActivity with the order type, id and amount it reads; each value should be
 * non-null there.
 */
@file:JvmName("PaySuccessActivityKt")

package com.erp.ccb.activity.mine

import android.content.Context
import android.os.Bundle
import com.velvevo.pub.util.jumpNewPage

fun gotoPaySuccessActivity(context: Context, orderType: String, orderId: String, orderAmount: String) {
    var bundle = Bundle()
    bundle.putString("orderType", orderType)
    bundle.putString("orderId", orderId)
    bundle.putString("orderAmount", orderAmount)
    jumpNewPage(context, PaySuccessActivity::class.java, bundle);
}
