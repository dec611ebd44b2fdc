package com.erp.ccb.activity.mine.recharge

import android.content.Context
import android.os.Bundle
import com.velvevo.pub.util.jumpNewPage

/**
 * Key under which gotoRechargeSelectActivity passes the amount.
 */
const val ACTIVITY_RECHARGE = "recharge_money"
const val ACTIVITY_RECHARGE_CALLBACK_CODE = "ACTIVITY_RECHARGE_CALLBACK_CODE"
const val ACTIVITY_RECHARGE_SELEDT = "RechargeSelectActivity"
const val BUNDLE_PAY_OTHER_TYPE = "BUNDLE_PAY_OTHER_TYPE"
const val BUNDLE_PAY_OTHER_AMOUNT = "BUNDLE_PAY_OTHER_AMOUNT"
const val BUNDLE_PAY_PAYMENT_ID = "paymentId"
const val BUNDLE_PAY_OTHER_QR = "qrCodeImgUrl"
const val SP_WX_PAY_APP_ID = "SP_WX_PAY_APP_ID"

/**
 * The amount string is forwarded unchanged, with no parsing or validation.
 */
fun gotoRechargeSelectActivity(context: Context, money: String) {
    val bundle = Bundle()
    bundle.putString(ACTIVITY_RECHARGE, money)
    jumpNewPage(context, RechargeSelectActivity::class.java, bundle)
}
