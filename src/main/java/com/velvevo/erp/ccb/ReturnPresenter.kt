/*
 * Builds request parameters for order-return, return-approval, send-back and order-creation
 * endpoints, posts them through the shared network manager and turns the JSON replies into beans
 * for caller lambdas. Each request method follows the same path: it fills a fresh String-to-String
 * map, encodes any product list as a JSON array string, and calls PUBLIC_NETWORK_MANAGER.post with
 * this presenter, the caller's url and an anonymous NetworkCallbackImpl. Inside each callback
 * override the super method runs first, then the reply is mapped with a Gson TypeToken through
 * generateList or generateEntity. Two methods make no request and only parse strings the caller
 * already holds. A method passes errors to the caller only where it overrides successError or
 * fail.
 */
package com.velvevo.erp.ccb

import android.util.Log
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.generateList
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps no fields, so every call works only on its own map and callback, and calls cannot leak
 * parameters into each other.
 */
class ReturnPresenter : BasePresenter<ReturnView>() {

    /**
     * Loads one page of an order's products for the return screen. page and pageSize travel as
     * strings, so page 2 with the default size sends pageIndex "2" and pageSize "20".
     */
    fun dsOrderDetaiReturnlList(
        url: String,
        returnType: String = "",
        orderId: String,
        page: Int = 1,
        pageSize: Int = 20,
        isShowDialog: Boolean = true,
        success: (List<ProductBean>) -> Unit,
        failure: () -> Unit,
    ) {
        val map = HashMap<String, String>()
        // An empty returnType drops the key from the request instead of sending it blank.
        if (returnType.isNotEmpty()) map["returnType"] = returnType
        map["orderId"] = orderId
        map["pageIndex"] = page.toString()
        map["pageSize"] = pageSize.toString()
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // A missing or JSON-null salesReturnSize becomes "", so the view always receives a
                // string.
                val salesReturnSize =
                    if (!result.isNull("salesReturnSize")) result.getString("salesReturnSize") else ""
                // optJSONArray gives null when productList is missing or is not an array.
                // Otherwise the array text is mapped to ProductBean objects.
                val productList = result.optJSONArray("productList")?.let {
                    val type = object : TypeToken<List<ProductBean>>() {}.type
                    generateList<ProductBean>(it.toString(), type)
                }
                // The view is refreshed before the caller's lambda runs. Both receive the same
                // list.
                mvpView.orderDetailListSuccess(productList!!, salesReturnSize)
                success(productList!!)
            }

            // Only the successError path calls failure here. This callback does not override
            // fail(t).
            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                super.successError(result, errorMsg, status)
                failure()
            }
        })
    }

    //门店-监听减少商品数量回调
    fun returnDelProlList(
        url: String,
        returnType: String = "",
        orderId: String,
        isShowDialog: Boolean = true,
        success: (ReturnBean) -> Unit,
        failure: () -> Unit,
    ) {
        // Sends orderId and, when non-empty, returnType. The whole reply object is mapped onto a
        // single ReturnBean.
        val map = HashMap<String, String>()
        if (returnType.isNotEmpty()) map["returnType"] = returnType
        map["orderId"] = orderId
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // The anonymous TypeToken subclass keeps the generic type at runtime, which Gson
                // needs because type arguments are erased.
                val type = object : TypeToken<ReturnBean>() {}.type
                success(generateEntity(result.toString(), type))
            }

            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                super.successError(result, errorMsg, status)
                failure()
            }
        })
    }

    //SaaS-约购订单退单申请(单商品退单时：0全部，1整件，2半箱，3零件)
    fun orderReturnApply(
        url: String,
        returnType: String,
        orderId: String,
        list: List<ProductBean> = arrayListOf(),
        returnId: String = "",
        isShowDialog: Boolean = true,
        success: (String) -> Unit,
        failure: () -> Unit,
    ) {
        // Each product becomes {productId, giftType, selectQty} in proSelectArray. An empty list
        // still sends "[]".
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        // returnId is left out of the request entirely when it is empty.
        if (returnId.isNotEmpty()) map["returnId"] = returnId
        map["returnType"] = returnType
        val productList = JSONArray()
        for (pro in list) {
            val bean = JSONObject().apply {
                put("productId", pro.productId)
                put("giftType", "${pro.giftType}" ?: "0")
                // currentReturnSize wins when it is non-null. For example, a null
                // currentReturnSize with orderQty 5 sends selectQty 5.
                put("selectQty", pro.currentReturnSize ?: pro.orderQty)
            }
            productList.put(bean)
        }
        map["proSelectArray"] = productList.toString()
        // Logs the serialized product array exactly as it is sent.
        LogUtil_d("proSelectArray", "==================" + productList.toString())
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // The caller receives the raw reply text, not a parsed bean.
                success(result.toString())
            }

            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                super.successError(result, errorMsg, status)
                failure()
            }
        })
    }

    /**
     * Checks gift products for a return. This endpoint expects the key productList with productQty
     * entries, unlike the proSelectArray and selectQty used by orderReturnApply. The reply is
     * expected to be a bare JSON array, handled in successArray. No failure lambda exists, so
     * errors never reach the caller.
     */
    fun orderReturnApplyGiftCheck(
        url: String,
        orderId: String,
        list: List<ProductBean> = arrayListOf(),
        returnId: String = "",
        isShowDialog: Boolean = true,
        success: (List<ProductBean>) -> Unit,
    ) {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        if (returnId.isNotEmpty()) map["returnId"] = returnId
        val productList = JSONArray()
        for (pro in list) {
            val bean = JSONObject().apply {
                put("productId", pro.productId)
                put("productQty", pro.currentReturnSize ?: pro.orderQty)
            }
            productList.put(bean)
        }
        map["productList"] = productList.toString()
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successArray(result: JSONArray) {
                super.successArray(result)
                val type = object : TypeToken<List<ProductBean>>() {}.type
                success(generateList(result.toString(), type))
            }
        })
    }

    /**
     * Submits a return for delivered or pending items. Both sendId and returnId are added only
     * when they are non-empty.
     */
    fun orderReturnDelApply(
        url: String,
        returnType: String,//0全部，1-交货后退，2-交货前退 3-损坏退
        orderId: String,
        list: List<ProductBean> = arrayListOf(),
        returnId: String = "",
        sendId: String = "",
        isShowDialog: Boolean = true,
        success: (String) -> Unit,
        failure: () -> Unit,
    ) {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        if (returnId.isNotEmpty()) map["returnId"] = returnId
        if (sendId.isNotEmpty()) map["sendId"] = sendId
        map["returnType"] = returnType
        val productList = JSONArray()
        for (pro in list) {
            val bean = JSONObject().apply {
                put("productId", pro.productId)
                // This method takes the quantity from currentReturnNumber, not currentReturnSize,
                // and falls back to orderQty when it is null.
                put("productQty", pro.currentReturnNumber ?: pro.orderQty)
            }
            productList.put(bean)
        }
        map["selectProductList"] = productList.toString()
        // Logs the full parameter map, including the serialized selectProductList.
        Log.d("params", "params："+map.toString())
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                success(result.toString())
                // This logging runs after the caller's lambda, so it is skipped if that lambda
                // throws.
                Log.d("result", "result："+result.toString())
            }

            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                super.successError(result, errorMsg, status)
                failure()
            }
        })
    }

    //获取退单类型和违约金/单商品退单时：0全部，1整件，2半箱，3零件
   fun getReturnTypeReason(
        url: String,
        returnType: String,
        success: (List<ReturnType>) -> Unit,
    ) {
        // The dialog flag is fixed to true here. The reply must arrive as a JSON array to reach
        // the lambda.
        val map = HashMap<String, String>()
        map["returnType"] = returnType
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(true, activity) {
            override fun successArray(result: JSONArray) {
                super.successArray(result)
                val type = object : TypeToken<List<ReturnType>>() {}.type
                success(generateList(result.toString(), type))
            }
        })
    }

    /**
     * Fetches photo requirements for a reason. Only product ids are sent, as a JSON array of
     * strings, for example ["p1","p2"].
     */
    fun loadReasonData(
        url: String,
        reasonId: String,
        list: ArrayList<ProductDetail> = arrayListOf(),
        success: (List<ReasonPhoto>) -> Unit,
    ) {
        val map = HashMap<String, String>()
        map["reasonId"] = reasonId
        val proArray = JSONArray()
        for (pro in list) {
            proArray.put(pro.productId)
        }
        map["productIds"] = proArray.toString()
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(true, activity) {
            override fun successArray(result: JSONArray) {
                super.successArray(result)
                val type = object : TypeToken<List<ReasonPhoto>>() {}.type
                success(generateList(result.toString(), type))
            }
        })
    }

    /**
     * Parses a reply string the caller already holds and makes no network request. The lambda
     * receives the whole object as a ReturnProduct together with the raw productList array text.
     * Any parse failure is printed and the lambda is not called.
     */
    fun parseOrderRetrunProList(result: String, success: (ReturnProduct, String) -> Unit) {
        try {
            val json = JSONObject(result)
            //产品列表
            val productListStr = if (!json.isNull("productList")) {
                json.getJSONArray("productList").toString()
            } else ""
            val type = object : TypeToken<ReturnProduct>() {}.type
            success(generateEntity(result.toString(), type), productListStr)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Performs the same extraction as parseOrderRetrunProList on a live reply. On a server error,
     * successError skips super and passes errorMsg to the caller.
     */
    fun returnApproveDetail(
        url: String,
        returnId: String,
        success: (ReturnProduct, String) -> Unit,
        failure: (String) -> Unit,
    ) {
        val map = HashMap<String, String>()
        map["returnId"] = returnId
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(true, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val productListStr = if (!result.isNull("productList")) {
                    result.getJSONArray("productList").toString()
                } else ""
                val type = object : TypeToken<ReturnProduct>() {}.type
                success(generateEntity(result.toString(), type), productListStr)
            }

            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                failure(errorMsg)
            }
        })
    }

    /**
     * Parsing through JSONArray first rejects input that is not an array. It then throws, and the
     * lambda is skipped.
     */
    fun parseRetrunSelectProList(
        result: String,
        success: (List<ProductDetail>) -> Unit,
    ) {
        try {
            val jsonArray = JSONArray(result)
            val type = object : TypeToken<List<ProductDetail>>() {}.type
            success(generateList(jsonArray.toString(), type))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Saves a return-approval request. Quantities come only from orderQty. voucherArray is
     * forwarded exactly as the caller built it, and content and compensateAmount are omitted when
     * empty.
     */
    fun dsReturnSaveApprove(
        url: String,
        orderId: String,
        returnId: String,
        list: List<ProductDetail> = arrayListOf(),
        returnType: String,
        reasonId: String,
        voucherArray: String,
        content: String,
        compensateAmount: String,
        isShowDialog: Boolean = true,
        success: (String) -> Unit,
    ) {
        // java.util.HashMap is the same class the other methods reach through Kotlin's HashMap
        // alias.
        val map = java.util.HashMap<String, String>()
        map["orderId"] = orderId
        if (returnId.isNotEmpty()) map["returnId"] = returnId
        val productList = JSONArray()
        for (pro in list) {
            val bean = JSONObject().apply {
                put("giftType", "${pro.giftType}" ?: "0")
                put("productId", pro.productId)
                put("selectQty", pro.orderQty)
            }
            productList.put(bean)
        }
        map["proSelectArray"] = productList.toString()
        map["returnType"] = returnType
        map["reasonId"] = reasonId
        map["voucherArray"] = voucherArray
        if (content.isNotEmpty()) map["content"] = content
        if (compensateAmount.isNotEmpty()) map["compensateAmount"] = compensateAmount
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // The lambda fires only when the reply carries a non-null returnId. Otherwise the
                // caller gets no callback at all.
                if (!result.isNull("returnId")) {
                    val ids = result.optString("returnId")
                    success(ids)
                }
            }
        })
    }

    /**
     * A variant of dsReturnSaveApprove for a different endpoint. It uses the keys
     * selectProductList, productQty and voucherList, fixes fromType to "2", and may add sendId.
     */
    fun delReturnSaveApprove(
        url: String,
        orderId: String,
        returnId: String,
        list: List<ProductDetail> = arrayListOf(),
        returnType: String,
        reasonId: String,
        voucherArray: String,
        content: String,
        compensateAmount: String,
        isShowDialog: Boolean = true,
        success: (String) -> Unit,
    ) {
        val map = java.util.HashMap<String, String>()
        map["orderId"] = orderId
        if (returnId.isNotEmpty()) map["returnId"] = returnId
        val productList = JSONArray()
        // When several products carry a sendId, the last non-empty one is sent. If none has one,
        // the sendId key is left out.
        var sendId: String? = ""
        for (pro in list) {
            if (!pro.sendId.isNullOrEmpty()) sendId = pro.sendId
            val bean = JSONObject().apply {
                put("productId", pro.productId)
                // orderQty is preferred here. For example, a null orderQty with returnProductQty 3
                // sends productQty 3.
                put("productQty", pro.orderQty ?: pro.returnProductQty)
            }
            productList.put(bean)
        }
        map["selectProductList"] = productList.toString()
        map["returnType"] = returnType
        map["reasonId"] = reasonId
        map["fromType"] = "2"
        map["voucherList"] = voucherArray
        if (content.isNotEmpty()) map["content"] = content
        if (compensateAmount.isNotEmpty()) map["compensateAmount"] = compensateAmount
        if (!sendId.isNullOrEmpty()) map["sendId"] = sendId
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                if (!result.isNull("returnId")) {
                    val ids = result.optString("returnId")
                    success(ids)
                }
            }
        })
    }

    //SaaS-约购订单退单详情 0全部，1整件，2半箱，3零件
    fun orderReturnInfo(
        url: String,
        returnId: String,
        isShowDialog: Boolean = true,
        success: (ReturnInfo, String) -> Unit,
        failure: () -> Unit = {},
    ) {
        // Both the transport failure path and the server-error path call failure, which defaults
        // to doing nothing.
        val map = HashMap<String, String>()
        map["returnId"] = returnId
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                try {
                    // Parses a copy of the reply, and the productList text is taken from that
                    // copy. Exceptions thrown while mapping, or by the caller's lambda, are caught
                    // and printed without calling failure.
                    val json = JSONObject(result.toString())
                    //产品列表
                    val productListStr = if (!json.isNull("productList")) {
                        json.getJSONArray("productList").toString()
                    } else ""
                    val type = object : TypeToken<ReturnInfo>() {}.type
                    success(generateEntity(result.toString(), type), productListStr)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun fail(t: Throwable?) {
                super.fail(t)
                failure()
            }

            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                super.successError(result, errorMsg, status)
                failure()
            }
        })
    }

    //SaaS-约购订单退单历史
    fun returnHistoryList(
        url: String,
        returnId: String,
        isShowDialog: Boolean = true,
        success: (List<ReturnInfo>) -> Unit,
    ) {
        val map = HashMap<String, String>()
        // With an empty returnId, the request is posted with an empty map.
        if (returnId.isNotEmpty()) map["returnId"] = returnId
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successArray(result: JSONArray) {
                super.successArray(result)
                val type = object : TypeToken<List<ReturnInfo>>() {}.type
                // The reply array is mapped with generateEntity using a List type token.
                success(generateEntity(result.toString(), type))
            }
        })
    }

    //SaaS-约购订单退单列表
    fun returnSalesList(
        url: String,
        orderId: String,
        returnCode: String,
        page: Int = 1,
        pageSize: Int = 20,
        isShowDialog: Boolean = true,
        success: (PageDatasBean<ReturnInfo>) -> Unit,
    ) {
        // orderId and returnCode are independent optional filters. The paging values are always
        // sent.
        val map = HashMap<String, String>()
        if (orderId.isNotEmpty()) map["orderId"] = orderId
        if (returnCode.isNotEmpty()) map["returnCode"] = returnCode
        map["pageIndex"] = page.toString()
        map["pageSize"] = pageSize.toString()
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<PageDatasBean<ReturnInfo>>() {}.type
                // The whole reply object is mapped as one page wrapper of ReturnInfo items.
                success(generateEntity(result.toString(), type))
            }
        })
    }

    //SaaS-约购订单申请撤销
    fun returnRevoke(
        url: String,
        returnId: String,
        isShowDialog: Boolean = true,
        success: () -> Unit,
        failure: ((String) -> Unit) = {},
    ) {
        val map = HashMap<String, String>()
        map["returnId"] = returnId
        // Two overrides forward to the same success lambda, so it fires whether the callback
        // reports a JSON object body or calls the no-argument success().
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                success()
            }

            override fun success() {
                super.success()
                success()
            }

            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                // super is not called on error. The server's message goes straight to failure,
                // which defaults to doing nothing.
                failure(errorMsg)
            }
        })
    }

    //SaaS-约购订单申请寄回信息
    fun returnTransportDetail(
        url: String,
        returnId: String,
        success: (ReturnTransportBean) -> Unit,
    ) {
        val map = HashMap<String, String>()
        map["returnId"] = returnId
        // The dialog is always shown. The reply object is mapped onto one ReturnTransportBean.
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(true, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<ReturnTransportBean>() {}.type
                success(generateEntity(result.toString(), type))
            }
        })
    }


    /**
     * Posts send-back details for a return. Each tracking string becomes one entry of trackNo. The
     * lambda has no argument and can fire from either success override.
     */
    fun returnTransportInfo(
        url: String,
        returnId: String,
        logisticsName: String,
        senderPhone: String,
        list: ArrayList<String> = arrayListOf(),
        voucherList: LinkedHashMap<String, String> = linkedMapOf(),
        sendBackContent: String,
        isShowDialog: Boolean = true,
        success: () -> Unit,
    ) {
        val map = HashMap<String, String>()
        map["returnId"] = returnId
        map["logisticsName"] = logisticsName
        map["senderPhone"] = senderPhone
        val proArray = JSONArray()
        val voucherArray = JSONArray()
        for (str in list) {
            proArray.put(str)
        }
        // Only the map's values are sent, in insertion order, and the keys are dropped. For
        // example, {"a"->"v9","b"->"v4"} becomes ["v9","v4"].
        for (id in voucherList.values) {
            voucherArray.put(id)
        }
        map["trackNo"] = proArray.toString()
        map["voucherArray"] = voucherArray.toString()
        map["sendBackContent"] = sendBackContent
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                success()
            }

            override fun success() {
                super.success()
                success()
            }
        })
    }

    //创建订单并付款
    fun creatDirOrder(
        url: String,
        ids: String = "",
        receiveAddressId: String = "",
        couponIds: String = "",
        isUsePoint: String = "0",
        provOrderNo: String,
        description: String = "",
        payOrderType: String = "",
        success: (String) -> Unit,
        fail: () -> Unit,
    ) {
        // Creates an order. chargeType is always "2". description and payOrderType are sent even
        // when empty, while receiveAddressId and couponIds are left out when empty. No dialog is
        // shown.
        val map = java.util.HashMap<String, String>()
        map["ids"] = ids
        if (receiveAddressId.isNotEmpty()) map["receiveAddressId"] = receiveAddressId
        if (couponIds.isNotEmpty()) map["couponIds"] = couponIds
        map["isUsePoint"] = isUsePoint  //是否使用积分抵扣 0 不使用 1 使用
        map["provOrderNo"] = provOrderNo
        map["description"] = description
        map["payOrderType"] = payOrderType
        map["chargeType"] = "2"
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(false, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // The created orderId is read as a string and handed to the caller.
                result.getString("orderId")?.let { success(it) }
            }

            // Inside this callback the bare fail() call resolves to the outer lambda parameter,
            // because it takes no argument and the override takes one.
            override fun fail(t: Throwable?) {
                super.fail(t)
                fail()
            }

            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                super.successError(result, errorMsg, status)
                fail()
            }
        })
    }

    /**
     * Loads return types for an order. It accepts two reply shapes: a bare array is mapped
     * directly, and an object is read through its returnTypeList array.
     */
    fun orderReturnType(
        url: String,
        orderId: String,
        isShowDialog: Boolean = true,
        success: (List<ReturnType>) -> Unit,
    ) {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successArray(result: JSONArray) {
                super.successArray(result)
                val type = object : TypeToken<List<ReturnType>>() {}.type
                success(generateEntity(result.toString(), type))
            }

            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<List<ReturnType>>() {}.type
                success(generateList(result.optJSONArray("returnTypeList").toString(), type))
            }
        })
    }
}
