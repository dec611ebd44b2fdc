/*
 * Turns cart actions for the delivery, period, direct-send and special-price carts into string
 * form maps, posts them through PUBLIC_NETWORK_MANAGER, and gives each request its own callback
 * that reports to the CartView. Quantity steps go through the top-level helpers. Their precision
 * comes from qtyDecimalPlace: "0" means whole numbers, "1" and "2" mean that many decimals, and
 * anything else means three. The plus and sub methods compute the new total and pass it to the
 * matching add method. That method caps the total, checks the product and distribution ids, and
 * posts the absolute quantity. The helpers share mutable precision state that initDecimal resets
 * on every call.
 */
package com.velvevo.erp.ccb

import java.math.BigDecimal
import java.text.DecimalFormat
import android.app.Dialog
import android.view.WindowManager
import android.widget.EditText
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.showToast
import org.json.JSONArray
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * String keys for broadcast events; SettleSpecialCartCallback sends NOTIFY_DELETE_PRO_SPECIAL and
 * NOTIFY_ADD_CART_NUM through notifyReceivers.
 */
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
 * defaultCount is the one-unit step and zero is the floor at the current precision. Like format
 * above, initDecimal overwrites both on every helper call, so values left over from an earlier
 * call must not be read without calling it first.
 */
private var defaultCount: BigDecimal = BigDecimal("0.00")
private var zero: BigDecimal = BigDecimal("0.00")
/**
 * Fixed sets for one, two and three decimal places. Each step is exactly one whole unit, written
 * with the scale of its place count.
 */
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
 * For "0" this uses integer math, so "" or "1.5" throws NumberFormatException to the caller.
 * Otherwise qtyDecimalAdd is used, e.g. ("2","3.5") gives "4.50".
 */
fun checkDecimalQtyAdd(qtyDecimalPlace: String?, orderQty: String): String {
    return if ("0" == qtyDecimalPlace) {
        orderQty.toInt().plus(1).toString()
    } else {
        qtyDecimalAdd(qtyDecimalPlace, orderQty)
    }

}

/**
 * Unlike subDeliveryCart, the integer branch here does not stop at zero ("0" gives "-1"), while
 * the decimal branch clamps at zero. Empty text throws in both branches.
 */
fun checkDecimalQtySub(qtyDecimalPlace: String?, orderQty: String): String {
    return if ("0" == qtyDecimalPlace) {
        orderQty.toInt().minus(1).toString()
    } else {
        qtyDecimalSub(qtyDecimalPlace, orderQty)
    }
}

/**
 * Empty text counts as zero, so ("1","") gives "1.0". The sum is exact in BigDecimal and is
 * rounded only when formatted: DecimalFormat's default half-even mode turns ("1","2.25") into
 * "3.2".
 */
private fun qtyDecimalAdd(qtyDecimalPlace: String?, orderQty: String): String {
    var orderQtyChange = orderQty
    initDecimal(qtyDecimalPlace)
    if (orderQtyChange.isEmpty()) {
        orderQtyChange = "0"
    }
    return format.format(BigDecimal(orderQtyChange).add(defaultCount))
}

/**
 * Subtracts one unit and floors at zero: ("2","0.50") gives -0.50, which is below zero2, so "0.00"
 * is returned. Unlike qtyDecimalAdd, empty text is not defaulted, and BigDecimal throws
 * NumberFormatException.
 */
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
 * Picks precision by place count. "1" and "2" map to their own sets, and every other value,
 * including null, "0" and "3", falls to three places. Callers send "0" to integer math before
 * reaching here.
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

/**
 * Each method builds a string-to-string form map, posts it with this presenter as the first
 * argument, and gives the result to a dedicated callback. Most methods pass isShowDialog twice and
 * the base presenter's activity last.
 */
class CartPresenter : BasePresenter<CartView>() {

    /**
     * Pages through pageIndex and pageSize; with the default Int.MAX_VALUE page size, one request
     * covers the whole list. The three lambdas go to LoadDeliveryListCallback unchanged.
     */
    fun loadDeliveryList(url: String,
                         page: Int = 1,
                         pageSize: Int = Int.MAX_VALUE,
                         isShowDialog: Boolean = true,
                         success: (data: List<ProductBean>) -> Unit = {},
                         failure: () -> Unit = {},
                         error: () -> Unit = {}) {
        val map = HashMap<String, String>().apply {
            put("pageIndex", page.toString())
            put("pageSize", pageSize.toString())
        }
        PUBLIC_NETWORK_MANAGER.post(this, url, map, LoadDeliveryListCallback(this,
                success, failure, error, isShowDialog, isShowDialog, activity))
    }

    /**
     * Sends no parameters and passes false as the callback's dialog flag. Only the success lambda
     * reaches ValidListCallback.
     */
    fun loadValidList(url: String,
                      success: (data: List<ProductBean>) -> Unit = {},
                      failure: () -> Unit = {}) {
        PUBLIC_NETWORK_MANAGER.post(this, url, null, ValidListCallback(this,
                success, false, activity))
    }

    /**
     * Cart ids are joined with commas into delIds: ["7","9"] becomes "7,9", and an empty list
     * sends "". proIdList is not sent; it only goes to DeleteDeliveryProCallback.
     */
    fun deleteDeliveryPro(url: String, idList: List<String>, proIdList: List<String>, isShowDialog: Boolean = true) {
        var ids = ""
        idList.forEachIndexed { index, it ->
            ids += it
            if (index != idList.lastIndex) ids += ","
        }
        val map = HashMap<String, String>().apply {
            put("delIds", ids)
        }
        PUBLIC_NETWORK_MANAGER.post(this, url, map, DeleteDeliveryProCallback(this, proIdList, isShowDialog, isShowDialog, activity))
    }

    /**
     * Computes the total one unit lower and sends it through addDeliveryCart, which posts an
     * absolute quantity, not a change. Empty text sends nothing; unparseable text is caught as
     * NumberFormatException and only printed.
     */
    fun subDeliveryCart(url: String, orderQty: String, productId: String?, distDcId: String?, qtyDecimalPlace: String?, productSetId: String, isShowDialog: Boolean = true) {
        try {
            if (orderQty.isEmpty()) {
                return
            }
            var qty = ""
            // In the integer case, a result below zero stops without a request, so "0" stays at
            // zero. The decimal case clamps to zero instead and still sends zero at the product's
            // precision.
            if ("0" == qtyDecimalPlace) {
                val sub = orderQty.toInt() - 1
                if (sub < 0) {
                    return
                } else {
                    qty = sub.toString()
                }
            } else {
                qty = qtyDecimalSub(qtyDecimalPlace, orderQty)
            }
            addDeliveryCart(url, qty, productId, distDcId, qtyDecimalPlace, productSetId, isShowDialog)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    /**
     * There is no upper bound here; the cap is applied in addDeliveryCart. For example, "999999"
     * with place "0" becomes "1000000", which is then reset to "999999" with a toast.
     */
    fun plusDeliveryCart(url: String, orderQty: String, productId: String?, distDcId: String?, qtyDecimalPlace: String?, productSetId: String, isShowDialog: Boolean = true) {
        try {
            if (orderQty.isEmpty()) {
                return
            }
            var qty = ""
            if ("0" == qtyDecimalPlace) {
                qty = (orderQty.toInt() + 1).toString()
            } else {
                qty = qtyDecimalAdd(qtyDecimalPlace, orderQty)
            }
            addDeliveryCart(url, qty, productId, distDcId, qtyDecimalPlace, productSetId, isShowDialog)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    fun addDeliveryCart1(url: String, orderQty: String, productId: String?, distDcId: String?, dialog: Dialog, editText: EditText, productSetId: String, isShowDialog: Boolean = true) {
        try {

            var qty = orderQty
            if (qty.isEmpty()) {
                qty = "0"
            }
            if (qty.toDouble() > 999999) {
                showToast("输入的数量最多为999999！")
                qty = "999999"
            }
            if (productId == null || distDcId == null || productId.isEmpty() || distDcId.isEmpty()) {
                showToast("本商品不可以从配送中心订货")
                return
            }
            val map = HashMap<String, String>().apply {
                put("orderQty", qty)
                put("productId", productId)
                put("dcId", distDcId)
            }
            // The callback gets the capped qty inside a Ref.ObjectRef holder, not the caller's
            // original orderQty.
            PUBLIC_NETWORK_MANAGER.post(this, url, map,
                    AddDeliveryCart1Callback(this, productId, Ref.ObjectRef<String>().apply { element = qty }, productSetId, editText, dialog,
                            isShowDialog, isShowDialog, activity))
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    /**
     * Order matters here. The field must be focusable before requestFocus can take focus, and
     * selectAll then lets the first keystroke replace the old quantity. The soft keyboard is
     * forced visible for the dialog's window, and this step is skipped when the window is null.
     */
    fun selectAllAndshowKeyboard(dialog_input: EditText, dialog: Dialog) {
        dialog_input.isFocusable = true
        dialog_input.isFocusableInTouchMode = true
        dialog_input.requestFocus()
        dialog_input.selectAll()
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    /**
     * Posts orderQty, productId and dcId, where the quantity is the absolute cart amount; empty
     * text is sent as "0".
     */
    fun addDeliveryCart(url: String,
                        orderQty: String,
                        productId: String?,
                        distDcId: String?,
                        qtyDecimalPlace: String?,
                        productSetId: String = "",
                        isShowDialog: Boolean = true) {
        try {
            var qty = orderQty
            if (qty.isEmpty()) {
                qty = "0"
            }
            // Integer products parse with toInt, so "1.5", or a value beyond Int range, throws and
            // is caught, and nothing is sent. A valid "1000000" is sent as "999999" with a toast.
            if ("0" == qtyDecimalPlace && qty.toInt() > 999999) {
                showToast("输入的数量最多为999999！")
                qty = "999999"
            }

            // The two checks exclude each other on qtyDecimalPlace, so at most one cap toast
            // appears. Any other place, null included, uses toFloat, e.g. "1234567.5" becomes
            // "999999".
            if ("0" != qtyDecimalPlace && qty.toFloat() > 999999) {
                showToast("输入的数量最多为999999！")
                qty = "999999"
            }
            // A missing or empty product or distribution id stops here with a toast, after any
            // capping, and no request is made.
            if (productId == null || distDcId == null || productId.isEmpty() || distDcId.isEmpty()) {
                showToast("本商品不可以从配送中心订货")
                return
            }

            val map = HashMap<String, String>().apply {
                put("orderQty", qty)
                put("productId", productId)
                put("dcId", distDcId)
            }
            PUBLIC_NETWORK_MANAGER.post(this, url, map,
                    AddDeliveryCartCallback(this, productId, Ref.ObjectRef<String>().apply { element = qty }, productSetId, isShowDialog, isShowDialog, activity))
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    /**
     * Steps the quantity down like subDeliveryCart, but the new total goes through addPeriodCart
     * together with periodId.
     */
    fun subPeriodCart(url: String, orderQty: String, productId: String?, distDcId: String?, qtyDecimalPlace: String?, periodId: String, isShowDialog: Boolean = true) {
        try {
            if (orderQty.isEmpty()) {
                return
            }
            var qty = ""
            if ("0" == qtyDecimalPlace) {
                val sub = orderQty.toInt() - 1
                if (sub < 0) {
                    return
                } else {
                    qty = sub.toString()
                }
            } else {
                qty = qtyDecimalSub(qtyDecimalPlace, orderQty)
            }


            addPeriodCart(url, qty, productId, distDcId, qtyDecimalPlace, periodId, isShowDialog)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the delivery version, the catch takes every Exception, so any exception escaping the
     * stepping or addPeriodCart is printed rather than thrown.
     */
    fun plusPeriodCart(url: String, orderQty: String, productId: String?, distDcId: String?, qtyDecimalPlace: String?, periodId: String, isShowDialog: Boolean = true) {
        try {
            if (orderQty.isEmpty()) {
                return
            }
            var qty = ""
            if ("0" == qtyDecimalPlace) {
                qty = (orderQty.toInt() + 1).toString()
            } else {
                qty = qtyDecimalAdd(qtyDecimalPlace, orderQty)
            }
            addPeriodCart(url, qty, productId, distDcId, qtyDecimalPlace, periodId, isShowDialog)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the same empty default, cap and id check as addDeliveryCart. periodId is always sent,
     * as "" when defaulted.
     */
    fun addPeriodCart(url: String, orderQty: String, productId: String?, distDcId: String?, qtyDecimalPlace: String?, periodId: String = "", isShowDialog: Boolean = true) {
        try {
            var qty = orderQty
            if (qty.isEmpty()) {
                qty = "0"
            }
            if ("0" == qtyDecimalPlace && qty.toInt() > 999999) {
                showToast("输入的数量最多为999999！")
                qty = "999999"
            }
            if ("0" != qtyDecimalPlace && qty.toFloat() > 999999) {
                showToast("输入的数量最多为999999！")
                qty = "999999"
            }
            if (productId == null || distDcId == null || productId.isEmpty() || distDcId.isEmpty()) {
                showToast("本商品不可以从配送中心订货")
                return
            }
            val map = HashMap<String, String>().apply {
                put("orderQty", qty)
                put("productId", productId)
                put("dcId", distDcId)
                put("periodId", periodId)
            }
            PUBLIC_NETWORK_MANAGER.post(this, url, map,
                    AddPeriodCartCallback(this, Ref.ObjectRef<String>().apply { element = qty }, productId, periodId, isShowDialog, isShowDialog, activity))
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    fun addPeriodCart1(url: String, orderQty: String, productId: String?, distDcId: String?, dialog: Dialog, editText: EditText, periodId: String, isShowDialog: Boolean = true) {
        try {
            var qty = orderQty
            if (qty.isEmpty()) {
                qty = "0"
            }
            if (qty.toDouble() > 999999) {
                showToast("输入的数量最多为999999！")
                qty = "999999"
            }
            if (productId == null || distDcId == null || productId.isEmpty() || distDcId.isEmpty()) {
                showToast("本商品不可以从配送中心订货")
                return
            }
            val map = HashMap<String, String>().apply {
                put("orderQty", qty)
                put("productId", productId)
                put("dcId", distDcId)
                put("periodId", periodId)
            }
            PUBLIC_NETWORK_MANAGER.post(this, url, map,
                    AddPeriodCart1Callback(this, Ref.ObjectRef<String>().apply { element = qty }, productId, periodId, editText, dialog, isShowDialog, isShowDialog, activity))
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    /**
     * couponIds is sent even when empty. The inline callback gets true as its first argument, and
     * on success it forwards the whole response JSON, as text, to settleDeliveryCartSuccess.
     */
    fun orderDetailForIds(url: String,
                          ids: String,
                          couponIds: String = "") {
        val map = HashMap<String, String>().apply {
            put("ids", ids)
            put("couponIds", couponIds)
        }
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(true, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                mvpView.settleDeliveryCartSuccess(result.toString())
            }

            // Dismisses first. Status 4002 then goes to handle4002Error; other errors reach the
            // view's addCartError when an activity is set, or a toast otherwise.
            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                this.dismiss()
                if (status == 4002) {
                    handle4002Error()
                } else {
                    if (activity != null) {
                        mvpView.addCartError(errorMsg)
                    } else {
                        showToast(errorMsg)
                    }
                }
            }
        })
    }

    /**
     * ids uses the same comma join as deleteDeliveryPro. proIdList only goes to
     * SettleDeliveryCartCallback, and no dialog flag is passed.
     */
    fun settleDeliveryCart(url: String, cartIdList: List<String>, proIdList: List<String>) {
        var ids = ""
        cartIdList.forEachIndexed { index, s ->
            ids += s
            if (index != cartIdList.lastIndex) ids += ","
        }
        val map = HashMap<String, String>().apply {
            put("ids", ids)
        }
        PUBLIC_NETWORK_MANAGER.post(this, url, map, SettleDeliveryCartCallback(this, proIdList, activity))
    }

    fun loadDirectSendList(url: String,
                           isShowDialog: Boolean = true,
                           success: (data: DirectSendBean) -> Unit = {},
                           failure: () -> Unit = {}) {
        PUBLIC_NETWORK_MANAGER.post(this, url, null, DirectSendListCallback(this,
                success, failure, isShowDialog, isShowDialog, activity))
    }

    /**
     * Each entry of maps becomes one JSON object in the promotionList array, in LinkedHashMap
     * insertion order: {"c1"→"p9"} gives [{"cartId":"c1","promotionId":"p9"}]. An empty map sends
     * no promotionList at all.
     */
    fun loadDirectCartList(url: String,
                           isShowDialog: Boolean = true,
                           maps:LinkedHashMap<String,String>,
                           success: (data: DirectSendBean) -> Unit = {},
                           failure: () -> Unit = {}) {
        val map = HashMap<String, String>()
        if (maps.isNotEmpty()) {
            val array = JSONArray()
            for (key in maps.keys) {
                val o = JSONObject()
                o.put("cartId",key)
                o.put("promotionId",maps[key])
                array.put(o)

            }
            map.put("promotionList",array.toString())
        }
        PUBLIC_NETWORK_MANAGER.post(this, url, map, DirectCartListCallback(this,
                success, failure, isShowDialog, isShowDialog, activity))
    }

    /**
     * dcId and supplierId default to "0" and are sent as such; only an explicit empty string
     * leaves them out. productId is always sent, even when empty.
     */
    fun setArrivalNotice(url: String,
                         dcId: String = "0",
                         productId: String = "",
                         supplierId: String = "0",
                         isShowDialog: Boolean = true,
                         success: (data: String) -> Unit) {
        val map = HashMap<String, String>().apply {
            if (dcId.isNotEmpty()) {
                put("dcId", dcId)
            }
            if (supplierId.isNotEmpty()) {
                put("supplierId", supplierId)
            }
            put("productId", productId)
        }
        PUBLIC_NETWORK_MANAGER.post(this, url, map, ArrivalNoticeCallback(this, success, isShowDialog, isShowDialog, activity))
    }

    /**
     * Direct-send add with no empty check, cap or id check, so orderQty goes out as given.
     * promotionId is not sent; it goes to AddProDSCart1Callback along with the ids, the quantity,
     * the dialog and the EditText.
     */
    fun addProDSCart1(url: String, orderQty: String, supplierId: String, productId: String, dialog: Dialog, editText: EditText, promotionId: String = "", isShowDialog: Boolean = true) {
        val map = HashMap<String, String>().apply {
            put("orderQty", orderQty)
            put("productId", productId)
            put("supplierId", supplierId)
        }
        PUBLIC_NETWORK_MANAGER.post(this, url, map, AddProDSCart1Callback(this, promotionId, productId, supplierId, orderQty, dialog, editText, isShowDialog, isShowDialog, activity))
    }

    /**
     * Sends the same request as addProDSCart1 without the dialog; promotionId again only reaches
     * the callback.
     */
    fun addProDSCart(url: String, orderQty: String, supplierId: String, productId: String, promotionId: String = "", isShowDialog: Boolean = true) {
        val map = HashMap<String, String>().apply {
            put("orderQty", orderQty)
            put("productId", productId)
            put("supplierId", supplierId)
        }
        PUBLIC_NETWORK_MANAGER.post(this, url, map, AddProDSCartCallback(this, promotionId, productId, supplierId, orderQty, isShowDialog, isShowDialog, activity))
    }

    /**
     * Comma-joined cart ids go out as delIds. proIdList and supplierId are not sent; they go to
     * DeleteProDSCartCallback.
     */
    fun deleteProDSCart(url: String, cartIdList: List<String>, proIdList: List<String>, supplierId: String = "", isShowDialog: Boolean = true) {
        var ids = ""
        cartIdList.forEachIndexed { index, it ->
            ids += it
            if (index != cartIdList.lastIndex) ids += ","
        }
        val map = HashMap<String, String>().apply {
            put("delIds", ids)
        }
        PUBLIC_NETWORK_MANAGER.post(this, url, map, DeleteProDSCartCallback(this, proIdList, supplierId, isShowDialog, isShowDialog, activity))
    }

    /**
     * The caller has already joined ids. promotionList is sent only when non-empty, but all four
     * strings go to SettleDirectCartCallback, which hands them back to the view on success.
     */
    fun settleDirectCart(url: String, ids: String, proIdListStr: String, suppilerId: String, promotionList: String = "") {
        val map = HashMap<String, String>().apply {
            put("ids", ids)
            if (promotionList.isNotEmpty()) {
                put("promotionList", promotionList)
            }
        }
        PUBLIC_NETWORK_MANAGER.post(this, url, map, SettleDirectCartCallback(this, ids, proIdListStr, suppilerId, promotionList, activity))
    }

    /**
     * Special-price add with a higher cap: integer text over 999999999 becomes "999999999" with a
     * toast, and that value still fits in an Int. A null cellId fails at !! with
     * NullPointerException, which the NumberFormatException catch does not cover.
     */
    fun addSpecailCart(url: String, orderQty: String, productId: String?, dcId: String?, cellId: String?, isShowDialog: Boolean = true) {
        try {
            var qty = orderQty
            if (qty.isEmpty()) {
                qty = "0"
            }
            if (qty.toInt() > 999999999) {
                showToast("输入的数量最多为999999999！")
                qty = "999999999"
            }
            if (productId == null || dcId == null || productId.isEmpty() || dcId.isEmpty()) {
                showToast("本商品不可以从配送中心订货")
                return
            }
            val map = HashMap<String, String>().apply {
                put("orderQty", qty)
                put("productId", productId)
                put("dcId", dcId)
                put("cellId", cellId!!)
            }
            PUBLIC_NETWORK_MANAGER.post(this, url, map,
                    AddSpecailCartCallback(this, productId, cellId!!, orderQty, dcId, isShowDialog, isShowDialog, activity))
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    fun loadSpecialCartList(url: String, isShowDialog: Boolean = true) {
        PUBLIC_NETWORK_MANAGER.post(this, url, null, SpecialCartListCallback(this,
                isShowDialog, isShowDialog, activity))
    }

    /**
     * Uses the same comma join into delIds; proIdList and dcId go to DeleteProSCCartCallback.
     */
    fun deleteProSCCart(url: String, cartIdList: List<String>, proIdList: List<String>,dcId:String="", isShowDialog: Boolean = true) {
        var ids = ""
        cartIdList.forEachIndexed { index, it ->
            ids += it
            if (index != cartIdList.lastIndex) ids += ","
        }
        val map = HashMap<String, String>().apply {
            put("delIds", ids)
        }
        PUBLIC_NETWORK_MANAGER.post(this, url, map, DeleteProSCCartCallback(this, proIdList, dcId,isShowDialog, isShowDialog, activity))
    }

    /**
     * Runs without a dialog by default, unlike the other loaders.
     */
    fun getCarKindNum(url: String, isShowDialog: Boolean = false) {
        PUBLIC_NETWORK_MANAGER.post(this, url, null, GetCarKindNumCallback(this, isShowDialog, isShowDialog, activity))
    }

    /**
     * Only the joined ids are sent. proIdList and dcId go to SettleSpecialCartCallback, which uses
     * them to update local cart state after success.
     */
    fun settleSpecialCart(url: String, cartIdList: List<String>, proIdList: List<String>,dcId:String = "") {
        var ids = ""
        cartIdList.forEachIndexed { index, s ->
            ids += s
            if (index != cartIdList.lastIndex) ids += ","
        }
        val map = HashMap<String, String>().apply {
            put("ids", ids)
        }
        PUBLIC_NETWORK_MANAGER.post(this, url, map, SettleSpecialCartCallback(this, proIdList,dcId, activity))
    }
}
