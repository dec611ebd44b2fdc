/*
 * Wraps the direct-supply order requests for a view. All methods but cartProList build a
 * HashMap<String, String> of form fields and post it through PUBLIC_NETWORK_MANAGER with a
 * NetworkCallbackImpl tied to getActivity(). The callback then turns the JSON reply into beans
 * with Gson TypeToken types. Results go either to mvpView or to a lambda passed by the caller, and
 * some methods use both. Cart counts are kept in shared preferences, and other screens hear of
 * changes through notifyReceivers.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.generateList
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.putSharedPreString
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

/**
 * 直供
 */
class DirectSendOrderPresenter : BasePresenter<DirectSendOrderView>() {

    /**
     * 获取直供订单列表数据
     */
    fun dsOrderList(url: String, page: Int = 1, pageSize: Int = 20, sendType: String, begDate: String = "", endDate: String = "",
                    code: String = "", createEmpName: String = "", status: String = "", supplierId: String = "", provOrderNo: String = "", isShowDialog: Boolean = true) {
        //获取订单列表
        val map = HashMap<String, String>()
        // Every field is stored as a String, so paging numbers are converted here; the first page
        // is 1 unless the caller passes otherwise.
        map["pageIndex"] = (page).toString()
        map["pageSize"] = pageSize.toString()
        map["sendType"] = sendType

        // A date d becomes "d 00:00:00" at the start and "d 23:59:59" at the end, so both boundary
        // days are covered in full; an empty date adds no key at all.
        if (begDate.isNotEmpty()) {
            map["begDate"] = "$begDate 00:00:00"
        }
        if (endDate.isNotEmpty()) {
            map["endDate"] = "$endDate 23:59:59"
        }
        // The remaining filters follow the same rule: an empty argument leaves the key out rather
        // than sending an empty value.
        if (code.isNotEmpty()) {
            map["code"] = code
        }
        if (createEmpName.isNotEmpty()) {
            map["createEmpName"] = createEmpName
        }
        if (status.isNotEmpty()) {
            map["status"] = status
        }
        if (supplierId.isNotEmpty()) {
            map["supplierId"] = supplierId
        }
        if (provOrderNo.isNotEmpty()) {
            map["provOrderNo"] = provOrderNo
        }
        // isShowDialog is handed straight to the callback, so a quiet refresh can pass false.
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, getActivity()) {
            // The base handling runs first, then the view gets its list-failure hook.
            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.dsOrderListFail()
            }

            // An anonymous TypeToken subclass keeps the generic PageDataBean<DSOrderListBean> type
            // at runtime; the whole reply object is parsed as that page bean.
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<PageDataBean<DSOrderListBean>>() {}.type
                mvpView.dsOrderListSuccess(result.toString().generateEntity(type))
            }
        })
    }

    /**
     * 直供订单详情
     */
    fun orderDetail(url: String, orderId: String, isShowDialog: Boolean = true, success: (DirectOrderDetailBean) -> Unit) {
        // This request carries only the order id, under the key "id".
        val map = HashMap<String, String>()
        map["id"] = orderId
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, getActivity()) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<DirectOrderDetailBean>() {}.type
                // The full reply is mapped onto DirectOrderDetailBean.
                val dso = result.toString().generateEntity<DirectOrderDetailBean>(type)
                // The isService flag is copied into isServer; org.json getBoolean throws if the
                // key is missing or not a boolean, so the reply must carry it.
                dso.isServer = result.getBoolean("isService")
                // A single order passes empty product and gift strings, unlike orderIdsDetail. The
                // view is updated before the caller's lambda gets the same bean.
                mvpView.dsOrderDetailSuccess(dso, "", "")
                success.invoke(dso)
            }

            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.dsOrderDetailFail()
            }

            // A server error reply has its own view hook, orderDetailError, which is separate from
            // dsOrderDetailFail in fail.
            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                super.successError(result, errorMsg, status)
                mvpView.orderDetailError()
            }
        })
    }

    /**
     * 合并订单详情
     */
    fun orderIdsDetail(url: String, ids: String, receiveAddressId: String = "", promotionList: String = "", isShowDialog: Boolean = true) {
        val map = HashMap<String, String>()
        // ids is sent unchanged, in whatever joined form the caller built.
        map["ids"] = ids
        if (receiveAddressId.isNotEmpty()) {
            map["receiveAddressId"] = receiveAddressId
        }
        if (promotionList.isNotEmpty()) {
            map["promotionList"] = promotionList
        }
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, getActivity()) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<DirectOrderDetailBean>() {}.type
                val dso = result.toString().generateEntity<DirectOrderDetailBean>(type)
                dso.isServer = result.getBoolean("isService")
                //商品列表
                val pros = result.getJSONArray("products").toString()
                // isNull is true both for a missing key and for a JSON null, so either case yields
                // an empty gift string.
                val gifts = if (!result.isNull("benefitList")) result.getJSONArray("benefitList").toString() else ""
                // The view gets the bean plus the raw product and gift JSON, which cartProList can
                // parse later.
                mvpView.dsOrderDetailSuccess(dso, pros, gifts)
            }

            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.dsOrderDetailFail()
            }
        })
    }


    /**
     * 填写订单
     */
    fun orderDetailUpdate(url: String, orderId: String, provOrderNo: String, description: String) {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        map["provOrderNo"] = provOrderNo
        map["description"] = description
        // This update always shows the loading dialog.
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(true, getActivity()) {
            // Both success paths call orderUpdateSuccess, so the view is told whichever one the
            // callback takes.
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                mvpView.orderUpdateSuccess()
            }

            override fun success() {
                super.success()
                mvpView.orderUpdateSuccess()
            }
        })
    }

    /**
     * 删除或者作废订单
     */
    fun orderDeleteOrBack(url: String, orderId: String, reason: String, success: () -> Unit) {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        map["reason"] = reason
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(true, getActivity()) {
            // Only the success path without a payload is overridden here, so only that path
            // notifies the view and then runs the caller's lambda.
            override fun success() {
                super.success()
                mvpView.orderDelOrBackSuccess()
                success.invoke()
            }
        })
    }

    /**
     * 直供订单立即结算
     */
    fun orderSettlement(url: String, orderId: String, isUsePoint: String, provOrderNo: String, description: String,
                        payPassword: String, receiveAddressId: String, isShowDialog: Boolean = true) {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        map["isUsePoint"] = isUsePoint
        map["provOrderNo"] = provOrderNo
        map["description"] = description
        map["payPassword"] = payPassword
        // receiveAddressId is optional. The other fields are sent even when they are empty,
        // payPassword included.
        if (receiveAddressId.isNotEmpty()) map["receiveAddressId"] = receiveAddressId
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, getActivity()) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // optString gives "" for a missing key, so the view may receive empty orderId or
                // price strings.
                val orderId = result.optString("orderId")
                val price = result.optString("payAmount")
                mvpView.orderSettlementSuccess(orderId, price)
            }

            // Only server error replies reach orderSettlementError here; fail is left to the base
            // class.
            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                super.successError(result, errorMsg, status)
                mvpView.orderSettlementError()
            }
        })
    }


    /**
     * 合并下单
     */
    fun orderIdsSettlement(url: String, ids: String, isUsePoint: String, provOrderNo: String, description: String,
                           payPassword: String, proIdList: List<String>, suppilerId: String, receiveAddressId: String, isShowDialog: Boolean = true) {
        val map = HashMap<String, String>()
        map["ids"] = ids
        map["isUsePoint"] = isUsePoint
        map["provOrderNo"] = provOrderNo
        map["description"] = description
        map["payPassword"] = payPassword
        if (receiveAddressId.isNotEmpty()) map["receiveAddressId"] = receiveAddressId
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, getActivity()) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // The direct-supply cart count is cached as a string under sp_cart_ds_num.
                val value = getSharedPreString("sp_cart_ds_num", "")
                // The settled product ids and the supplier id are broadcast under
                // delete_pro_direct_send before the count is adjusted.
                notifyReceivers("delete_pro_direct_send", proIdList, dcId = suppilerId)
                if (value.isNotEmpty())  {
                    // The count drops by one per settled product id: a stored "5" with 2 ids
                    // becomes "3". toInt throws if the stored text is not numeric.
                    putSharedPreString("sp_cart_ds_num",(value.toInt() - proIdList.size).toString())
                    // add_cart_num is broadcast only when a count was stored.
                    notifyReceivers("add_cart_num")
                }
                val orderId = result.optString("orderId")
                val price = result.optString("payAmount")
                mvpView.orderSettlementSuccess(orderId, price)
            }

            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                super.successError(result, errorMsg, status)
                mvpView.orderSettlementError()
            }
        })
    }

    /**
     * 直供订单详情的商品列表的
     */
    fun dsOrderDetailList(url: String, orderId: String, page: Int = 1, pageSize: Int = 20, isShowDialog: Boolean = true,
                          success: (List<ProductBean>, List<ProductBean>) -> Unit) {
        // Unlike the list request, this one always sends orderId, pageIndex and pageSize.
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        map["pageIndex"] = (page).toString()
        map["pageSize"] = pageSize.toString()
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, getActivity()) {
            // Only a transport failure is reported to the view; an error reply gets no override
            // here.
            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.orderDetailListFail()
            }

            // A bare array reply goes to the view as one product list, while an object reply goes
            // to the caller's lambda.
            override fun successArray(result: JSONArray) {
                super.successArray(result)
                val type = object : TypeToken<List<ProductBean>>() {}.type
                mvpView.orderDetailListSuccess(result.toString().generateList(type))
            }

            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<List<ProductBean>>() {}.type
                // In the object form, the products sit under "list".
                val product = result.getJSONArray("list").toString().generateList<ProductBean>(type)

                val type1 = object : TypeToken<List<ProductBean>>() {}.type
                // benefitList is required here, since getJSONArray throws if it is absent;
                // orderIdsDetail, by contrast, tolerates a missing gift list.
                val gift = result.getJSONArray("benefitList").toString().generateList<ProductBean>(type1)
                success.invoke(product, gift)
            }
        })
    }

    /**
     * 将商品json解析为商品列表
     */
    fun cartProList(products: String, success: (List<ProductBean>) -> Unit) {
        // generateEntity is given a List<ProductBean> type, so the result is a list. Parsing runs
        // synchronously and the lambda is called before this method returns.
        val type = object : TypeToken<List<ProductBean>>() {}.type
        success.invoke(products.toString().generateEntity(type))
    }

    /**
     * 填写数量
     */
    fun orderDetailDsNum(url: String, orderId: String, detailId: String, proNum: String, position: Int = -1, isShowDialog: Boolean = true) {
        // The quantity is sent as a one-element JSON array in the "details" field, holding
        // orderId, orderDetailId and orderDetailQty.
        val array = JSONArray()
        val itemObject = JSONObject()
        itemObject.put("orderId", orderId)
        itemObject.put("orderDetailId", detailId)
        itemObject.put("orderDetailQty", proNum)
        array.put(itemObject)
        val map = HashMap<String, String>()
        map["details"] = array.toString()
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, getActivity()) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // The quantity and the row position go back unchanged; position stays -1 when the
                // caller gives none.
                mvpView.orderProNumSuccess(proNum, position)
            }
        })
    }

    /**
     * 删除直供商品
     */
    fun orderProDelete(url: String, orderId: String, detailIdList: MutableList<String>) {
        // Each detail id becomes one object paired with the same orderId; an empty list posts
        // "[]".
        val array = JSONArray()
        detailIdList.forEach {
            val itemObject = JSONObject()
            itemObject.put("orderId", orderId)
            itemObject.put("orderDetailId", it)
            array.put(itemObject)
        }
        val map = HashMap<String, String>()
        map["details"] = array.toString()
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(true, getActivity()) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // The view receives the same mutable list it was given, not a copy.
                mvpView.orderProDeleteSuccess(detailIdList)
            }
        })
    }

    /**
     * 确认收货协议
     */
    fun comfirmReceipt(url: String, orderId: String, success: () -> Unit) {
        val maps = HashMap<String, String>()
        maps["orderId"] = orderId
        // Both success paths broadcast NOTIFY_MEMBER_VERIFY and then run the caller's lambda.
        PUBLIC_NETWORK_MANAGER.post(this, url, maps, object : NetworkCallbackImpl(true, getActivity()) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                notifyReceivers("NOTIFY_MEMBER_VERIFY")
                success.invoke()
            }

            override fun success() {
                super.success()
                notifyReceivers("NOTIFY_MEMBER_VERIFY")
                success.invoke()
            }
        })
    }

    /**
     * 合并下单后返回的订单详情
     * 添加地址后重新绑定
     */
    fun orderBindAddressId(url: String, cartIds: String, receiveAddressId: String, couponIds: String, benefitList: String = "", success: (DirectOrderDetailBean) -> Unit) {
        val map = HashMap<String, String>()
        map["cartIds"] = cartIds
        map["receiveAddressId"] = receiveAddressId
        // couponIds is always sent, even when empty, while benefitList is added only when
        // non-empty.
        map["couponIds"] = couponIds
        if (benefitList.isNotEmpty()) {
            map.put("benefitList", benefitList)
        }
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(true, getActivity()) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<DirectOrderDetailBean>() {}.type
                // No isService flag is copied here, so isServer keeps whatever Gson parsed.
                val dso = result.toString().generateEntity<DirectOrderDetailBean>(type)
                success.invoke(dso)
            }
        })
    }

    /**
     * 优惠券价格计算
     */
    fun upDateOrderDetailForCoupon(url: String, ids: String = "", receiveAddressId: String = "", couponIds: String = "", success: (DirectOrderDetailBean) -> Unit) {
        val map = HashMap<String, String>()
        // receiveAddressId is optional, while ids and couponIds are always sent, as empty strings
        // by default.
        if (receiveAddressId.isNotEmpty()) {
            map["receiveAddressId"] = receiveAddressId
        }
        map["ids"] = ids
        map["couponIds"] = couponIds
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(true, getActivity()) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<DirectOrderDetailBean>() {}.type
                val dso = result.toString().generateEntity<DirectOrderDetailBean>(type)
                success.invoke(dso)
            }
        })
    }

    /**
     * Creates the direct-supply order and reports the new order id through success. Any error,
     * whether failure or server error reply, goes through fail.
     */
    fun creatDirOrder(url: String, ids: String = "",//直供订单
                      receiveAddressId: String = "", //收货地址
                      couponIds: String = "", //优惠券id
                      isUsePoint: String = "0",//是否使用积分	1：是 0：否
                      provOrderNo: String,//采购单号
                      description: String = "", //备注
                      payOrderType: String = "",//支付类型
                      promotionList: String = "",//赠品ids
                      success: (String) -> Unit, fail: () -> Unit) {
        val map = HashMap<String, String>()
        map["ids"] = ids
        // Address, coupons and promotions are sent only when non-empty; the rest are sent as
        // given.
        if (receiveAddressId.isNotEmpty()) {
            map.put("receiveAddressId", receiveAddressId)
        }
        if (couponIds.isNotEmpty()) {
            map.put("couponIds", couponIds)
        }
        if (promotionList.isNotEmpty()) {
            map.put("promotionList", promotionList)
        }
        map["isUsePoint"] = isUsePoint
        map["provOrderNo"] = provOrderNo
        map["description"] = description
        // payOrderType is sent even when empty, and chargeType is always "2" whatever the
        // arguments are.
        map.put("payOrderType", payOrderType)
        map.put("chargeType", "2")
        // No loading dialog is shown for this request.
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(false, getActivity()) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // getString throws if orderId is missing, unlike optString in the settlement
                // methods.
                val orderId = result.getString("orderId")
                success.invoke(orderId)
            }

            // A transport failure and a server error reply both end in the same fail lambda, so
            // the caller cannot tell them apart.
            override fun fail(t: Throwable?) {
                super.fail(t)
                fail.invoke()
            }

            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                super.successError(result, errorMsg, status)
                fail.invoke()
            }
        })
    }
}
