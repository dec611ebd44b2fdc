/*
 * Opens PayTypeSelectActivity with a bundle holding the payment total, the available balance and
 * the pay order type.
 */
@file:JvmName("PayTypeSelectActivityKt")

package com.erp.ccb.activity.mine.order

import android.content.Context
import android.os.Bundle
import com.velvevo.pub.util.jumpNewPage

fun gotoPayTypeSelectActivity(
    context: Context,
    taotalPayAmount: String,
    availableBalance: String,
    payOrderType: String
) {
    val bundle = Bundle()
    // The total is sent under the key transferAmount, not under its parameter name.
    bundle.putString("transferAmount", taotalPayAmount)
    //可用额度
    bundle.putString("availableBalance", availableBalance)
    bundle.putString("payOrderType", payOrderType)
    jumpNewPage(context, PayTypeSelectActivity::class.java, bundle)
}
