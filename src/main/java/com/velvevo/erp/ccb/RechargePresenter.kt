/*
 * Sends the recharge, payment, order and member requests and hands back their results. Each method
 * builds a string form map, leaving out most empty optional values, and posts it through
 * PUBLIC_NETWORK_MANAGER with this presenter and the inherited activity. It reacts in an anonymous
 * NetworkCallbackImpl that always calls the super method first. Results are mapped to beans with
 * generateEntity and a Gson TypeToken, then passed either to the shared mvpView or to lambdas the
 * caller supplies. The online payment calls read the bean from the nested payParams object and
 * copy the top-level paymentId onto it; rechageCheckPayStatus takes a paymentId back to query the
 * payment state.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.putSharedPreString
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/*
 * Description: 充值
 * 逻辑层
 */
class RechargePresenter : BasePresenter<RechargeView>() {

    /*
         * 线下充值购物车充值申请列表
         */
    fun rechageList(
        url: String,
        pageIndex: Int = 1,
        pageSize: Int = 20,
        begDate: String,
        endDate: String, isShowDialog: Boolean = true
    ) {
        // Paging values are always sent, so the defaults give page 1 with 20 rows; each date bound
        // is added only when the caller gives one.
        val map = hashMapOf<String, String>()
        map["pageIndex"] = pageIndex.toString()
        map["pageSize"] = pageSize.toString()
        if (begDate.isNotEmpty()) {
            // The time suffix makes the range cover whole days: begDate starts at the first second
            // of its day and endDate ends at the last second of its own. An empty string leaves
            // that bound out entirely rather than sending a bare time.
            map["begDate"] = begDate + " 00:00:00"
        }
        if (endDate.isNotEmpty()) {
            map["endDate"] = endDate + " 23:59:59"
        }
        PUBLIC_NETWORK_MANAGER.post(
            this, url,
            map,
            object : NetworkCallbackImpl(isShowDialog, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    // The anonymous TypeToken subclass keeps the generic argument
                    // PageDataBean<RechargeBean> at runtime; a plain class literal would lose
                    // RechargeBean to erasure.
                    val type = object : TypeToken<PageDataBean<RechargeBean>>() {}.type
                    // The whole response object is converted, not a nested field, so the page
                    // fields must sit at the top level of result.
                    mvpView.rechargeListSuccess(result.toString().generateEntity(type))
                }
            })
    }

    /*
         * 线下充值购物车充值申请详情
         */
    fun rechargeDetail(url: String, id: String = "") {
        val map = hashMapOf<String, String>()
        // An empty id sends no id key at all, rather than an empty value.
        if (id.isNotEmpty()) {
            map["id"] = id
        }
        PUBLIC_NETWORK_MANAGER.post(
            this, url,
            map,
            object : NetworkCallbackImpl(true, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    // The detail response is mapped as a single RechargeBean, the same bean type
                    // the list pages hold.
                    val type = object : TypeToken<RechargeBean>() {}.type
                    mvpView.rechargeDetailSuccess(result.toString().generateEntity(type))
                }
            })
    }

    /*
     * 线下充值购物车充值申请提交
     */
    fun rechargeCommit(
        url: String,
        transferAmount: String,
        fromTransferName: String,
        fromBankNo: String,
        mobilePhone: String,
        transferVoucher: String
    ) {
        // All five transfer fields are sent as given, including empty strings; this presenter does
        // no validation.
        val map = hashMapOf<String, String>()
        map["transferAmount"] = transferAmount
        map["fromTransferName"] = fromTransferName
        map["fromBankNo"] = fromBankNo
        map["mobilePhone"] = mobilePhone
        map["transferVoucher"] = transferVoucher
        PUBLIC_NETWORK_MANAGER.post(
            this, url,
            map,
            object : NetworkCallbackImpl(true, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    // The response body is not read; the view only learns that the call succeeded.
                    mvpView.rechargeCommitSuccess()
                }
            })
    }

    /*
    * 线下充值购物车充值申请重新编辑提交
    */
    fun rechargeUpdate(
        url: String,
        id: String,
        transferAmount: String,
        fromTransferName: String,
        fromBankNo: String,
        mobilePhone: String,
        transferVoucher: String
    ) {
        val map = hashMapOf<String, String>()
        // The field set is the same as in rechargeCommit, plus the id of the record being edited.
        map["id"] = id
        map["transferAmount"] = transferAmount
        map["fromTransferName"] = fromTransferName
        map["fromBankNo"] = fromBankNo
        map["mobilePhone"] = mobilePhone
        map["transferVoucher"] = transferVoucher
        PUBLIC_NETWORK_MANAGER.post(
            this, url,
            map,
            object : NetworkCallbackImpl(true, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    // This reuses rechargeCommitSuccess, so the view reacts to an update exactly
                    // as it does to a new submission.
                    mvpView.rechargeCommitSuccess()
                }
            })
    }

    /*
    * 线下充值购物车风控充值
    */
    fun rechageriskControl(url: String, isShowDialog: Boolean = true) {
        // The params are null, so the request carries no form fields and the url alone selects
        // what is checked.
        PUBLIC_NETWORK_MANAGER.post(
            this, url, null,
            object : NetworkCallbackImpl(isShowDialog, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    val type = object : TypeToken<RechargeBean>() {}.type
                    // The risk-control response is mapped as a RechargeBean.
                    mvpView.rechargeRiskControlSuccess(result.toString().generateEntity(type))
                }
            })
    }

    /*
    * 线上充值购物车支付查询
    */
    fun rechageCheckPayStatus(
        url: String, paymentId: String,
        proIdList: MutableList<String> = mutableListOf(),
        suppilerId: String = ""
    ) {
        val map = hashMapOf<String, String>()
        map["paymentId"] = paymentId
        // The callback gets false for its first argument, where most other calls here pass true or
        // isShowDialog.
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(false, activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // Each field defaults to "" when the key is absent or JSON null, so getString is
                // never called on a missing value.
                var orderId = ""
                if (!result.isNull("orderId")) {
                    orderId = result.getString("orderId")
                }
                var payAmount = ""
                if (!result.isNull("payAmount")) {
                    payAmount = result.getString("payAmount")
                }
                var payStatus = ""
                if (!result.isNull("payStatus")) {
                    payStatus = result.getString("payStatus")
                }
                // The view is told the status before any cart broadcasts below, whatever the
                // status is.
                mvpView.rechargeCheckPayStatusSuccess(payStatus, orderId, payAmount)
                // Only payStatus "0" stops here. Any other value, including "" from a missing
                // field, goes on to the cart updates.
                if ("0" == payStatus) {
                } else {
                    // With the default empty proIdList no broadcast is sent and no stored count is
                    // touched.
                    if (proIdList.isNotEmpty()) {
                            // An empty suppilerId selects the plain delivery cart. Otherwise the
                            // direct-send cart is updated and the supplier id is passed as dcId.
                            if (suppilerId.isEmpty()) {
                                notifyReceivers(
                                    "delete_pro_delivery",
                                    proIdList
                                )
                                // In this branch the stored sp_cart_num is only checked for being
                                // non-empty; its value is not changed here.
                                val sharedPreString =
                                    getSharedPreString(
                                        "sp_cart_num",
                                        ""
                                    )
                                if (sharedPreString.isNotEmpty()) {
                                    notifyReceivers(
                                        "add_cart_num"
                                    )
                                }
                            } else {
                                // The stored count is read before the delete broadcast and is
                                // adjusted below from this value.
                                val sharedPreString =
                                    getSharedPreString(
                                        "sp_cart_ds_num",
                                        ""
                                    )
                                notifyReceivers(
                                    "delete_pro_direct_send",
                                    proIdList, dcId = suppilerId
                                )
                                if (sharedPreString.isNotEmpty()) {
                                    // The count drops by the number of products removed. For
                                    // example, a stored "5" and two ids in proIdList store "3".
                                    // This needs the stored text to parse as an Int.
                                    putSharedPreString(
                                        "sp_cart_ds_num",
                                        (sharedPreString.toInt() - proIdList.size).toString()
                                    )
                                    notifyReceivers(
                                        "add_cart_num"
                                    )
                                }
                            }
                    }
                }
            }

            // Error responses pass only errorMsg to the view; result and status go to the super
            // handler alone.
            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                super.successError(result, errorMsg, status)
                mvpView.rechargeCheckPayStatusError(errorMsg)
            }
        })
    }

    /*
    * 线上充值购物车支付
    */
    fun rechageOnLine(
        url: String,
        payType: String,
        transferAmount: String,
        chargeType: String = "2",
        payOrderType: String = "",
        orderId: String = ""
    ) {
        // payType, transferAmount and chargeType are always sent; chargeType defaults to "2".
        val map = hashMapOf<String, String>()
        map["payType"] = payType
        map["transferAmount"] = transferAmount
        map["chargeType"] = chargeType
        // payOrderType and orderId are added only when not empty.
        if (payOrderType.isNotEmpty()) {
            map["payOrderType"] = payOrderType
        }
        if (orderId.isNotEmpty()) {
            map["orderId"] = orderId
        }
        PUBLIC_NETWORK_MANAGER.post(
            this, url,
            map,
            object : NetworkCallbackImpl(true, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    val type = object : TypeToken<RechargeBean>() {}.type
                    // When chargeType is "2" the bean is read from the nested payParams object,
                    // and getJSONObject throws a JSONException if that key is absent. paymentId
                    // sits at the top level and is copied onto the bean when present.
                    if ("2" == chargeType) {
                        val beanResponse =
                            result.getJSONObject("payParams").toString().generateEntity(type) as RechargeBean
                        if (!result.isNull("paymentId")) {
                            beanResponse.paymentId = result.getString("paymentId")
                        }
                        mvpView.rechargeOnlineSuccess(beanResponse)
                    } else {
                        // For any other chargeType the whole response is mapped directly as a
                        // RechargeBean.
                        mvpView.rechargeOnlineSuccess(result.toString().generateEntity(type))
                    }
                }
            })
    }

    /*
      * 京东线上充值支付接口
      */
    fun rechageJdOnLine(
        url: String,
        amount: String,
        userId: String,
        subCustomerId: String = "",
        success: (RechargeBean) -> Unit
    ) {
        val map = hashMapOf<String, String>()
        // payType "1" and chargeType "2" are fixed here, and the sum goes under "amount", not
        // "transferAmount".
        map["payType"] = "1"
        map["chargeType"] = "2"
        map["amount"] = amount
        if (subCustomerId.isNotEmpty()) {
            map["subCustomerId"] = subCustomerId
        }
        if (userId.isNotEmpty()) {
            map["userId"] = userId
        }
        PUBLIC_NETWORK_MANAGER.post(
            this, url,
            map,
            object : NetworkCallbackImpl(true, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    val type = object : TypeToken<RechargeBean>() {}.type
                    // The payParams parsing and paymentId copy match the chargeType "2" branch of
                    // rechageOnLine.
                    val beanResponse =
                        result.getJSONObject("payParams").toString().generateEntity(type) as RechargeBean
                    if (!result.isNull("paymentId")) {
                        beanResponse.paymentId = result.getString("paymentId")
                    }
                    // The bean goes to the caller's lambda instead of mvpView, so the view
                    // interface needs no method for this call.
                    success.invoke(beanResponse)
                }
            })
    }

    /*
     * 京东还款接口
     */
    fun rechargeOrder(url: String, orderId: String, success: () -> Unit) {
        val map = hashMapOf<String, String>()
        // Only the orderId is sent; on success the caller's lambda runs with no data from the
        // response.
        map["orderId"] = orderId
        PUBLIC_NETWORK_MANAGER.post(
            this, url,
            map,
            object : NetworkCallbackImpl(true, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    success.invoke()
                }
            })
    }

    /*
      * 订单直发线上充值购物车支付
      */
    fun rechageOnLinedir(
        url: String,
        payType: String,
        transferAmount: String,
        orderId: String,
        isUsePoint: String,
        provOrderNo: String,
        description: String,
        payPassword: String,
        receiveAddressId: String,
        ids: String,
        payOrderType: String
    ) {
        // orderId, isUsePoint, ids and receiveAddressId are left out when empty. The remaining
        // fields are always sent, even when empty.
        val map = hashMapOf<String, String>()
        if (orderId.isNotEmpty()) {
            map["orderId"] = orderId
        }
        if (isUsePoint.isNotEmpty()) {
            map["isUsePoint"] = isUsePoint
        }
        if (ids.isNotEmpty()) {
            map["ids"] = ids
        }
        map["payType"] = payType
        map["transferAmount"] = transferAmount
        // chargeType is fixed at "2" because rechageOnLineForRecharge always reads the nested
        // payParams.
        map["chargeType"] = "2"
        map["provOrderNo"] = provOrderNo
        map["description"] = description
        map["payPassword"] = payPassword
        if (receiveAddressId.isNotEmpty()) {
            map["receiveAddressId"] = receiveAddressId
        }
        map["payOrderType"] = payOrderType
        // This method only builds the map; sending and parsing are shared with rechageOnLinedel.
        rechageOnLineForRecharge(url, map)
    }

    /*
         * 商城线上充值购物车支付
         */
    fun rechageOnLinedel(
        url: String,
        payType: String = "",
        transferAmount: String = "0",
        orderId: String = "",
        isUsePoint: String = "0",
        distFeeReduceRatio: String = "",
        distFeeReduceRuleId: String = "",
        receiveAddressId: String = "",
        couponIds: String = "",
        description: String = "",
        ids: String = "",
        payOrderType: String = ""
    ) {
        // With the defaults, isUsePoint "0" is still sent because it is not empty, while the empty
        // optional ids are left out.
        val map = hashMapOf<String, String>()
        if (orderId.isNotEmpty()) {
            map["orderId"] = orderId
        }
        if (isUsePoint.isNotEmpty()) {
            map["isUsePoint"] = isUsePoint
        }
        if (ids.isNotEmpty()) {
            map["ids"] = ids
        }
        if (receiveAddressId.isNotEmpty()) {
            map["receiveAddressId"] = receiveAddressId
        }
        // The discount, coupon and description fields are sent only for payOrderType "1" or "2",
        // and are then sent even when empty. Other types never send them.
        if (payOrderType == "1" || payOrderType == "2") {
            map["distFeeReduceRatio"] = distFeeReduceRatio
            map["distFeeReduceRuleId"] = distFeeReduceRuleId
            map["couponIds"] = couponIds
            map["description"] = description
        }
        // payType and payOrderType are always sent, even as the default "", and transferAmount
        // defaults to "0".
        map["payType"] = payType
        map["transferAmount"] = transferAmount
        map["chargeType"] = "2"
        map["payOrderType"] = payOrderType
        rechageOnLineForRecharge(url, map)
    }

    /**
     * Shared sender for the prebuilt maps. The response must contain payParams. paymentId is
     * copied from the top level when present, and the bean goes to rechargeOnlineSuccess.
     */
    fun rechageOnLineForRecharge(url: String, params: HashMap<String, String>) {
        PUBLIC_NETWORK_MANAGER.post(
            this, url, params,
            object : NetworkCallbackImpl(true, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    val type = object : TypeToken<RechargeBean>() {}.type
                    val beanResponse =
                        result.getJSONObject("payParams").toString().generateEntity(type) as RechargeBean
                    if (!result.isNull("paymentId")) {
                        beanResponse.paymentId = result.getString("paymentId")
                    }
                    mvpView.rechargeOnlineSuccess(beanResponse)
                }
            })
    }

    /*
    * 线上充值购物车申请列表
    */
    fun rechageHistoryList(
        url: String,
        payType: String,
        payStatus:String,
        createEmpName:String,
        pageIndex: Int = 1,
        pageSize: Int = 20,
        begDate: String,
        endDate: String,
        isShowDialog: Boolean = true
    ) {
        // Each filter is added only when not empty; paging is always sent.
        val map = hashMapOf<String, String>()
        map["pageIndex"] = pageIndex.toString()
        map["pageSize"] = pageSize.toString()
        if (payType.isNotEmpty()) {
            map["payType"] = payType
        }
        if (payStatus.isNotEmpty()) {
            map["payStatus"] = payStatus
        }
        if (createEmpName.isNotEmpty()) {
            map["createEmpName"] = createEmpName
        }
        if (begDate.isNotEmpty()) {
            // The dates are padded to whole-day bounds in the same way as in rechageList.
            map["begDate"] = begDate + " 00:00:00"
        }
        if (endDate.isNotEmpty()) {
            map["endDate"] = endDate + " 23:59:59"
        }
        PUBLIC_NETWORK_MANAGER.post(
            this, url,
            map,
            object : NetworkCallbackImpl(isShowDialog, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    val type = object : TypeToken<PageDataBean<RechargeBean>>() {}.type
                    // This reuses rechargeListSuccess with the same page type as the offline list,
                    // so both lists reach the view through one method.
                    mvpView.rechargeListSuccess(result.toString().generateEntity(type))
                }
            })
    }

    /*
     * 线上充值购物车详情
     */
    fun rechageOnlineDetail(url: String, chargeId: String,isShowDialog: Boolean = true) {
        // An empty chargeId sends no chargeId key.
        val map = hashMapOf<String, String>()
        if (chargeId.isNotEmpty()) {
            map["chargeId"] = chargeId
        }
        PUBLIC_NETWORK_MANAGER.post(
            this, url,
            map,
            object : NetworkCallbackImpl(isShowDialog, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    // The online detail maps to RechargeInfoBean, a different bean from the
                    // offline detail's RechargeBean.
                    val type = object : TypeToken<RechargeInfoBean>() {}.type
                    mvpView.rechargeOnlineDetailSuccess(result.toString().generateEntity(type))
                }
            })
    }

    /*
     * 人员提升与降级
     */
    fun rechageMember(
        url: String,
        isShowDialog: Boolean = false,
        success: () -> Unit,
        failure: () -> Unit = {}
    ) {
        // No params are sent. Success and failure are reported only through the lambdas; failure
        // defaults to doing nothing.
        PUBLIC_NETWORK_MANAGER.post(
            this, url,
            null,
            object : NetworkCallbackImpl(isShowDialog, activity) {
                // The success lambda is wired to both successAny and success, so either callback
                // path reports success.
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    success.invoke()
                }

                override fun success() {
                    super.success()
                    success.invoke()
                }

                // Both an error response and a transport failure call the same failure lambda, so
                // the caller cannot tell them apart.
                override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                    super.successError(result, errorMsg, status)
                    failure.invoke()
                }

                override fun fail(t: Throwable?) {
                    super.fail(t)
                    failure.invoke()
                }
            })
    }


    /*
     * 合格保存分组
     */
    fun rechageNextMember(
        url: String,
        isShowDialog: Boolean = false,
        success: () -> Unit
    ) {
        // Only success paths are overridden here; errors and failures get just the base callback
        // handling and the caller hears nothing.
        PUBLIC_NETWORK_MANAGER.post(
            this, url,
            null,
            object : NetworkCallbackImpl(isShowDialog, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    success.invoke()
                }

                override fun success() {
                    super.success()
                    success.invoke()
                }
            })
    }

    /*
     * 重新下单
     */
    fun rechargeOrderAgain(
        url: String,
        orderId: String,
        isShowDialog: Boolean = true,
        success: (String) -> Unit
    ) {
        // The orderId is the only field sent.
        val map = hashMapOf<String, String>()
        map["orderId"] = orderId
        PUBLIC_NETWORK_MANAGER.post(
            this, url,
            map,
            object : NetworkCallbackImpl(isShowDialog, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    // The response is read as a CartIdsBean, and only its cartIds are used.
                    val type = object : TypeToken<CartIdsBean>() {}.type
                    val beanResponse =
                        result.toString().generateEntity(type) as CartIdsBean
                    var ids = ""
                    // Each id is appended with a trailing comma: cartIds ["a","b"] gives "a,b,".
                    beanResponse.cartIds.forEach {
                        ids += it + ","
                    }
                    // The last character is trimmed, so "a,b," becomes "a,b". An empty cartIds
                    // list leaves "" with no comma, and nothing is cut.
                    if (ids.contains(",")) {
                        ids = ids.substring(0, ids.length - 1)
                    }
                    // The caller gets the joined ids before the cart_list_refresh broadcast goes
                    // out.
                    success.invoke(ids)
                    notifyReceivers("cart_list_refresh")
                }
            })
    }

    /*
    * 订单结算
    */
    fun rechargeOrderSettlement(
        url: String,
        ids: String,
        couponIds: String = "",
        isShowDialog: Boolean = true,
        success: (String) -> Unit, failure: () -> Unit
    ) {
        // couponIds is always sent, even as the default "".
        val map = hashMapOf<String, String>()
        map["ids"] = ids
        map["couponIds"] = couponIds
        PUBLIC_NETWORK_MANAGER.post(
            this, url,
            map,
            object : NetworkCallbackImpl(isShowDialog, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    // The raw response JSON is passed on as text, leaving parsing to the caller.
                    success.invoke(result.toString())
                }

                // An error response and a transport failure both call failure with no details.
                override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                    super.successError(result, errorMsg, status)
                    failure.invoke()
                }

                override fun fail(t: Throwable?) {
                    super.fail(t)
                    failure.invoke()
                }
            })
    }

    /*
     * 获取当前时间
     */
    fun getCurrentTime(url: String, success: (String) -> Unit, failure: () -> Unit) {
        // No params are sent, and the callback gets false for its first argument.
        PUBLIC_NETWORK_MANAGER.post(
            this,
            url,
            null,
            object : NetworkCallbackImpl(false, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    // The response must hold currentTime; getString throws a JSONException if the
                    // key is absent.
                    val currentTime = result.getString("currentTime")
                    success.invoke(currentTime)
                }

                override fun successError(
                    result: JSONObject?,
                    errorMsg: String,
                    status: Int
                ) {
                    super.successError(result, errorMsg, status)
                    // The failure lambda takes no arguments, so the caller gets neither the
                    // message nor the status.
                    failure.invoke()
                }

                override fun fail(t: Throwable?) {
                    super.fail(t)
                    failure.invoke()
                }
            }
        )
    }
}
