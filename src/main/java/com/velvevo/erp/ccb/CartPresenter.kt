package com.velvevo.erp.ccb

import java.math.BigDecimal
import java.text.DecimalFormat

const val NOTIFY_ADD_PRO_DIRECT_SEND_CART = "add_pro_direct_send"
const val NOTIFY_DELETE_PRO_DIRECT_SEND_CART = "delete_pro_direct_send"
const val NOTIFY_PRODUCT_DETAIL = "product_detail_update"
const val NOTIFY_PRODUCT_DIR_DETAIL = "product_dir_detail_update"
const val NOTIFY_ADD_PRO_SPECIAL = "add_pro_special"
const val NOTIFY_ADD_PRO_DELIVERY = "add_pro_delivery"
const val NOTIFY_ADD_PRO_DIRECT_PROMOTION_CART = "add_pro_direct_promotion_send"

const val NOTIFY_ADD_PRO_PERIOD = "add_pro_period"
const val NOTIFY_CART_LIST_REFRESH = "cart_list_refresh"
const val NOTIFY_DELETE_PRO_SPECIAL = "delet_pro_special"
const val NOTIFY_BALANCE_ACCOUNT = "balance_account"
const val NOTIFY_ADD_CART_NUM = "add_cart_num"
const val NOTIFY_DELETE_PRO_DELIVERY = "delete_pro_delivery"

const val REFRESH_CART_LIST_NUM = "refresh_cart_list_num"


/**
 * 根据商品的小数位数精确计算数量
 */
private var format: DecimalFormat = DecimalFormat("0.00")
/**
 * initDecimal overwrites these shared values on every call, so each read must follow its own
 * initDecimal call.
 */
private var defaultCount: BigDecimal = BigDecimal("0.00")
private var zero: BigDecimal = BigDecimal("0.00")
private val format1 = DecimalFormat("0.0")
private val defaultCount1 = BigDecimal("1.0")
private val zero1 = BigDecimal("0.0")
private val format2 = DecimalFormat("0.00")
private val defaultCount2 = BigDecimal("1.00")
private val zero2 = BigDecimal("0.00")
private val format3 = DecimalFormat("0.000")
private val defaultCount3 = BigDecimal("1.000")
private val zero3 = BigDecimal("0.000")

/**
 * With "0", quantities are whole numbers: "5" becomes "6". Other values, including null, use the
 * decimal path.
 */
fun checkDecimalQtyAdd(qtyDecimalPlace: String?, orderQty: String): String {
    return if ("0" == qtyDecimalPlace) {
        orderQty.toInt().plus(1).toString()
    } else {
        qtyDecimalAdd(qtyDecimalPlace, orderQty)
    }

}

/**
 * The whole-number path has no lower bound ("0" becomes "-1"). The decimal path stops at zero.
 */
fun checkDecimalQtySub(qtyDecimalPlace: String?, orderQty: String): String {
    return if ("0" == qtyDecimalPlace) {
        orderQty.toInt().minus(1).toString()
    } else {
        qtyDecimalSub(qtyDecimalPlace, orderQty)
    }
}

private fun qtyDecimalAdd(qtyDecimalPlace: String?, orderQty: String): String {
    var orderQtyChange = orderQty
    initDecimal(qtyDecimalPlace)
    // An empty quantity counts as 0, so "" with place "1" gives "1.0".
    if (orderQtyChange.isEmpty()) {
        orderQtyChange = "0"
    }
    // The pattern rounds extra digits half-even: "2.345" with place "2" becomes 3.345, printed
    // "3.34".
    return format.format(BigDecimal(orderQtyChange).add(defaultCount))
}

private fun qtyDecimalSub(qtyDecimalPlace: String?, orderQty: String): String {
    initDecimal(qtyDecimalPlace)
    val decimalSub = BigDecimal(orderQty.toString()).subtract(defaultCount)
    return format.format(
        if (decimalSub.compareTo(zero) == -1) {
            zero
        } else {
            decimalSub
        }
    )
}

/**
 * Only "1" and "2" select one or two places. Anything else, including null and "0", selects three.
 */
private fun initDecimal(qtyDecimalPlace: String?) {
    when (qtyDecimalPlace) {
        "1" -> {
            format = format1
            defaultCount = defaultCount1
            zero = zero1
        }
        "2" -> {
            format = format2
            defaultCount = defaultCount2
            zero = zero2
        }
        else -> {
            format = format3
            defaultCount = defaultCount3
            zero = zero3
        }
    }
}
