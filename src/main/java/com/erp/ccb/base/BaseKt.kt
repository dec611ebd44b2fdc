package com.erp.ccb.base

import com.velvevo.erp.ccb.ProductBean

/**
 * Ad texts by slot; the control area reads slot 1.
 */
val adMap = HashMap<Int, String>()

/**
 * Direct-send cart id -> the promotion chosen for it, sent with every direct-send cart load.
 */
val promotionCartIdMap = LinkedHashMap<String, String>()

/**
 * The delivery cart items selected when the cart was last left, so the selection survives a
 * reload.
 */
val selectedHistoryList = ArrayList<ProductBean>()

/**
 * The amount of the recharge under way, shown on the result page, which then clears it.
 */
var rechargeMoney = ""
    @JvmName("updateRechargeMoney") set

fun setRechargeMoney(money: String) {
    rechargeMoney = money
}
