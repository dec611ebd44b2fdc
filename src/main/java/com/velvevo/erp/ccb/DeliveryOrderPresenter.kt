/*
 * Sends delivery-order requests for lists, details, line items, settlement, deletion and receipt,
 * and turns the JSON replies into beans for the screen. Each networked method copies its arguments
 * into a string map of form fields and posts it to the caller-given url through
 * PUBLIC_NETWORK_MANAGER. The reply is handled in a NetworkCallbackImpl built from isShowDialog
 * and the presenter's activity. Success bodies are parsed with a Gson TypeToken via generateEntity
 * and passed to mvpView, to a success lambda, or to both, view first. parseMmap pulls the delivery
 * fee amount object out of detail replies, while orderDetailForInfo and cartProList parse JSON
 * text already held, with no request.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.notifyReceivers
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

const val NOTIFY_DOWN_ATTACHMENT = "down_attachment"

class DeliveryOrderPresenter :BasePresenter<DeliveryOrderView>(){
    //订单列表
    fun orderList(url:String,
              page:Int = 1,
              pageSize:Int =20,
              begDate:String = "",
              endDate:String = "",
              code:String = "",
              orderStatus:String = "",
              id:String = "",
              isShowDialog: Boolean = true,
              success: (PageDataBean<OrderListBean>) -> Unit,
              failure: () -> Unit,
              createEmpName:String = ""
    ){
        // All form fields go as strings; pageIndex starts at 1 and pageSize at 20 by default.
        val map = HashMap<String,String>()
        map["pageIndex"] = page.toString()
        map["pageSize"] = pageSize.toString()
        // A non-empty begDate D is sent as "D 00:00:00" and endDate as "D 23:59:59", so both
        // boundary days are covered in full; an empty date is still sent, as an empty string.
        if (begDate.isNotEmpty()){
            map["begDate"] = "$begDate 00:00:00"
        }else{
            map["begDate"] = begDate
        }
        if (endDate.isNotEmpty()){
            map["endDate"] = "$endDate 23:59:59"
        }else{
            map["endDate"] = endDate
        }
        // id and createEmpName are left out entirely when empty, whereas code and orderStatus
        // below are always sent, even as empty strings.
        if (id.isNotEmpty()) map["id"] = id
        if (createEmpName.isNotEmpty()) map["createEmpName"] = createEmpName
        map["code"] = code
        map["orderStatus"] = orderStatus

        PUBLIC_NETWORK_MANAGER.post(this,url, map,
                object : NetworkCallbackImpl(isShowDialog,activity){
                    override fun fail(t: Throwable?) {
                        super.fail(t)
                        // A transport failure tells the view through orderListFail and then runs
                        // failure.
                        mvpView.orderListFail()
                        failure()
                    }
                    override fun successAny(result: JSONObject) {
                        super.successAny(result)
                        // The body is parsed into PageDataBean<OrderListBean> once for the view
                        // and again for the success lambda; the view is told first.
                        val type = object : TypeToken<PageDataBean<OrderListBean>>() {}.type
                        mvpView.orderListSuccess(result.toString().generateEntity(type))
                        success(result.toString().generateEntity(type))
                    }

                    // A reply with an error status goes to orderError instead of orderListFail,
                    // yet failure runs in both cases, so the caller's lambda cannot tell them
                    // apart.
                    override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                        super.successError(result, errorMsg, status)
                        mvpView.orderError()
                        failure()
                    }
                }
        )
    }
    //订单详情
    fun orderDetail(url:String,
                    orderId:String,
                    receiveAddressId : String = "",//默认地址的id
                    couponIds : String = "",//订单商品的优惠券ids
                    isShowDialog: Boolean = true,
                    couponChooseType: String = "",//商品详情自动选券标识
                    success: (OrderDetailBean) -> Unit
    ){
        // The order is addressed by id; receiveAddressId and couponChooseType are added only when
        // non-empty, while couponIds is always sent, empty when no coupons are chosen.
        val map = HashMap<String,String>()
        map["id"] = orderId
        if (receiveAddressId.isNotEmpty()) {
            map["receiveAddressId"] = receiveAddressId
        }
        if (couponChooseType.isNotEmpty()) {
            map["couponChooseType"] = couponChooseType
        }
        map["couponIds"] = couponIds
        PUBLIC_NETWORK_MANAGER.post(this,url, map,object : NetworkCallbackImpl(isShowDialog,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<OrderDetailBean>() {}.type
                // The view gets the bean, the deliveryDcFeeCalcAmount text from parseMmap, and an
                // empty products string, since this path does not pull the product array out
                // separately.
                mvpView.orderDetailSuccess(result.toString().generateEntity(type),parseMmap(result.toString()),"")
                success(result.toString().generateEntity(type))
            }

            // On failure or an error status only the view is told; the success lambda is not run,
            // so callers should not wait on it.
            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.orderDetailFail()
            }

            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                super.successError(result, errorMsg, status)
                mvpView.orderDetailError()
            }
        })
    }
    //订单详情IDS
    fun orderDetailForIds(url:String,
                    ids:String,
                    receiveAddressId : String = "",//默认地址的id
                    couponIds : String = "",//订单商品的优惠券ids
                    isShowDialog: Boolean = true,
                    couponChooseType: String = ""//商品详情自动选券标识
    ){
        val map = HashMap<String,String>()
        // Same field rules as orderDetail, but the orders are sent under the key ids.
        map["ids"] = ids
        if (receiveAddressId.isNotEmpty()) {
            map["receiveAddressId"] = receiveAddressId
        }
        if (couponChooseType.isNotEmpty()) {
            map["couponChooseType"] = couponChooseType
        }
        map["couponIds"] = couponIds
        PUBLIC_NETWORK_MANAGER.post(this,url, map,object : NetworkCallbackImpl(isShowDialog,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<OrderDetailBean>() {}.type
                // The reply must carry a products array, because getJSONArray throws JSONException
                // when the key is absent or not an array; its raw text goes to the view as the
                // third argument.
                val jsonArray = result.getJSONArray("products")
                mvpView.orderDetailSuccess(result.toString().generateEntity(type),parseMmap(result.toString()),jsonArray.toString())
            }

            // Only transport failure is overridden here; error-status replies get just the base
            // callback handling, and orderDetailError is not called.
            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.orderDetailFail()
            }
        })
    }
    //通过信息订单详情
    fun orderDetailForInfo(orderInfo:String){
        // Builds the same three view arguments as orderDetailForIds from JSON text the caller
        // already holds, without a request; orderInfo must parse as a JSON object with a products
        // array, or JSONObject and getJSONArray throw.
        val type = object : TypeToken<OrderDetailBean>() {}.type
        val jsonArray = JSONObject(orderInfo).getJSONArray("products")
        mvpView.orderDetailSuccess(orderInfo.toString().generateEntity(type),parseMmap(orderInfo),jsonArray.toString())
    }
    //解析deliveryDcFeeCalcAmount字段，失败时返回空串
    fun parseMmap(str:String):String{
        // Parse errors are caught, so a malformed body yields an empty string rather than an
        // exception.
        try {
            val obj = JSONObject(str)
            var mapStr = ""
            // isNull is true both when the key is missing and when it holds JSON null, and the
            // result then stays empty; for a body {"deliveryDcFeeCalcAmount":{"k":1.5}} the result
            // is {"k":1.5}.
            if (!obj.isNull("deliveryDcFeeCalcAmount")){
                mapStr = obj.optJSONObject("deliveryDcFeeCalcAmount").toString()
            }
            return mapStr
        }catch (e:java.lang.Exception){
            e.printStackTrace()
            return ""
        }
    }

    //订单商品
    fun orderReporting(url:String,
                    orderId:String,
                    productId:String,
                    page:Int = 1,
                    pageSize:Int =20,
                    isShowDialog: Boolean = true
    ){
        // Pages through the items of one order, filtered by productId; the reply is parsed as
        // PageDataBean<ProductBean> for orderReportSuccess, and transport failure goes to
        // orderReportFail.
        val map = HashMap<String,String>()
        map["pageIndex"] = page.toString()
        map["pageSize"] = pageSize.toString()
        map["orderId"] = orderId
        map["productId"] = productId
        PUBLIC_NETWORK_MANAGER.post(this,url, map,object : NetworkCallbackImpl(isShowDialog,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<PageDataBean<ProductBean>>() {}.type
                mvpView.orderReportSuccess(result.toString().generateEntity(type))
            }

            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.orderReportFail()
            }
        })
    }

    fun cartProList(products:String,
                    success: (List<ProductBean>) -> Unit
    ){
        // Parses JSON array text of products and hands the list to success at once, without any
        // request.
        val type = object : TypeToken<List<ProductBean>>() {}.type
        success(products.toString().generateEntity(type))
    }
    fun orderProList(url:String,
                     orderId:String,
                     page:Int = 1,
                     pageSize:Int =20,
                     isShowDialog: Boolean = true
    ){
        // Unlike orderReporting, the order is sent under the key id and no product filter is
        // applied.
        val map = HashMap<String,String>()
        map["id"] = orderId
        map["pageIndex"] = page.toString()
        map["pageSize"] = pageSize.toString()
        PUBLIC_NETWORK_MANAGER.post(this,url, map,object :NetworkCallbackImpl(isShowDialog,activity){
            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.orderProListFail()
            }
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<PageDataBean<ProductBean>>() {}.type
                mvpView.orderProListSuccess(result.toString().generateEntity(type))
            }
        })
    }
    //立减规则
    fun lessRule(url:String,
                    page:Int = 1,
                    pageSize:Int =20
    ){
        val map = HashMap<String,String>()
        map["pageIndex"] = page.toString()
        map["pageSize"] = pageSize.toString()
        // Uses the no-argument callback constructor and overrides only successAny, so failures and
        // error replies produce no view call.
        PUBLIC_NETWORK_MANAGER.post(this,url, map,object : NetworkCallbackImpl(){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<PageDataBean<LessRuleBean>>() {}.type
                mvpView.lessRuleSuccess(result.toString().generateEntity(type))
            }
        })
    }
    //删除订单商品
    fun orderProDelete(url:String,
                    orderId:String,
                    detailIdList:MutableList<String>
    ){
        // Each detail id becomes its own object repeating orderId, e.g. orderId O1 with ids a and
        // b gives [{orderId:O1,orderDetailId:a},{orderId:O1,orderDetailId:b}]; an empty list still
        // posts [].
        val arr = JSONArray()
        for (i in detailIdList) {
            val obj = JSONObject()
            obj.put("orderId",orderId)
            obj.put("orderDetailId",i)
            arr.put(obj)
        }
        val map = HashMap<String,String>()
        // The whole array travels as the text of one form field, details.
        map["details"] = arr.toString()
        PUBLIC_NETWORK_MANAGER.post(this,url, map,object : NetworkCallbackImpl(true,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // The same list is passed back so the view can drop exactly the rows it asked to
                // delete.
                mvpView.orderProDeleteSuccess(detailIdList)
            }
        })
    }
    //修改商品数量
    fun orderProNum(url:String,
                       orderId:String,
                       detailId:String,
                       proNum:String,
                       position:Int = -1,
                       isShowDialog: Boolean = true
    ){
        // Uses the same details array format as orderProDelete, with a single entry that also
        // carries orderDetailQty as text.
        val arr = JSONArray()
        val obj = JSONObject()
        obj.put("orderId",orderId)
        obj.put("orderDetailId",detailId)
        obj.put("orderDetailQty",proNum)
        arr.put(obj)
        val map = HashMap<String,String>()
        map["details"] = arr.toString()
        PUBLIC_NETWORK_MANAGER.post(this,url, map,object : NetworkCallbackImpl(isShowDialog,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // proNum and position are echoed from the request, not read from the reply;
                // position is -1 when the caller gives no row.
                mvpView.orderProNumSuccess(proNum,position)
            }
        })
    }
    //订单撤销
    fun orderDelRevoke(url:String,
                       orderId:String,
                       reason:String,
                       success: () -> Unit
    ){
        val map = HashMap<String,String>()
        map["orderId"] = orderId
        map["reason"] = reason
        // The body-carrying successAny and the body-less success hook are handled the same way,
        // view first and then the lambda, so the outcome does not depend on which one the base
        // callback dispatches.
        PUBLIC_NETWORK_MANAGER.post(this,url, map,object : NetworkCallbackImpl(true,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                mvpView.orderDeleteOrBackSuccess()
                success()
            }
            override fun success() {
                super.success()
                mvpView.orderDeleteOrBackSuccess()
                success()
            }
        })
    }
    //删除/退货
    fun orderDeleteOrBack(url:String,
                       orderId:String,
                       success: () -> Unit
    ){
        val map = HashMap<String,String>()
        map["orderId"] = orderId
        // Same double success handling as orderDelRevoke, but only the lambda runs; the view is
        // not notified.
        PUBLIC_NETWORK_MANAGER.post(this,url, map,object : NetworkCallbackImpl(true,activity){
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
    //提交订单
    fun orderSettlement(url:String,
                        orderId:String,
                        isUsePoint:String,
                        distFeeReduceRatio:String,
                        distFeeReduceRuleId:String,
                        payPassword:String,
                        receiveAddressId:String,//收货地址id
                        couponIds:String = "",
                        description:String = "",
                        isShowDialog: Boolean = true
                        ){
        // Every field is sent even when empty, except receiveAddressId, which is added only when
        // non-empty.
        val map = HashMap<String,String>()
        map["orderId"] = orderId
        map["isUsePoint"] = isUsePoint
        map["distFeeReduceRatio"] = distFeeReduceRatio
        map["distFeeReduceRuleId"] = distFeeReduceRuleId
        map["payPassword"] = payPassword
        map["couponIds"] = couponIds
        if (receiveAddressId.isNotEmpty()){
            map["receiveAddressId"] = receiveAddressId
        }
        map["description"] = description
        PUBLIC_NETWORK_MANAGER.post(this,url, map,object : NetworkCallbackImpl(isShowDialog,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // This orderId comes from the reply and shadows the parameter; optString gives an
                // empty string when orderId or payAmount is missing.
                val orderId = result.optString("orderId")
                val payAmount = result.optString("payAmount")
                mvpView.orderSettlementSuccess(orderId,payAmount)
            }
            // Only error-status replies reach orderSettlementError; transport failure is left to
            // the base callback.
            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                super.successError(result, errorMsg, status)
                mvpView.orderSettlementError()
            }
        })
    }
    //提交订单（IDS）
    fun orderIdsSettlement(url:String,
                        ids:String,
                        isUsePoint:String,
                        distFeeReduceRatio:String,
                        distFeeReduceRuleId:String,
                        payPassword:String,
                        proIdList:List<String>,
                        receiveAddressId:String = "",//收货地址id
                        couponIds:String = "",
                        description:String = "",
                        isShowDialog: Boolean = true
    ){
        // Mirrors orderSettlement for several orders addressed by ids; proIdList is not posted and
        // serves only the broadcast after success.
        val map = HashMap<String,String>()
        map["ids"] = ids
        map["isUsePoint"] = isUsePoint
        map["distFeeReduceRatio"] = distFeeReduceRatio
        map["distFeeReduceRuleId"] = distFeeReduceRuleId
        map["payPassword"] = payPassword
        map["couponIds"] = couponIds
        if (receiveAddressId.isNotEmpty()){
            map["receiveAddressId"] = receiveAddressId
        }
        map["description"] = description
        PUBLIC_NETWORK_MANAGER.post(this,url, map,object : NetworkCallbackImpl(isShowDialog,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                //发送广播
                notifyReceivers("delete_pro_delivery",proIdList)
                //通知购物车数量更新
                if (getSharedPreString("sp_cart_num","").isNotEmpty()){
                    // Skipped when no cart count has been saved, so an empty sp_cart_num
                    // suppresses the cart refresh broadcast.
                    notifyReceivers("add_cart_num")
                }
                // The broadcasts above run before the view is told; the reply fields are read with
                // optString, giving empty strings when absent.
                val orderId = result.optString("orderId")
                val payAmount = result.optString("payAmount")
                mvpView.orderSettlementSuccess(orderId,payAmount)
            }
            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                super.successError(result, errorMsg, status)
                mvpView.orderSettlementError()
            }
        })
    }

    //地址,优惠券改变
    fun orderBindAddressId(url:String,cartIds:String,receiveAddressId:String,couponIds:String,success: (OrderDetailBean, String) -> Unit){
        // All three fields are sent as given, even when empty.
        val map = HashMap<String,String>()
        map["cartIds"] = cartIds
        map["receiveAddressId"] = receiveAddressId
        map["couponIds"] = couponIds
        PUBLIC_NETWORK_MANAGER.post(this,url, map,object : NetworkCallbackImpl(true,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<OrderDetailBean>() {}.type
                parseMmap(result.toString())
                // The lambda receives the parsed bean and the fee amount text; there is no view
                // call, and failures run no caller code.
                success(result.toString().generateEntity(type),parseMmap(result.toString()))
            }
        })
    }
    //确认收货
    fun comfirmReceipt(url:String,orderId:String,success: () -> Unit){
        val map = HashMap<String,String>()
        map["orderId"] = orderId
        // Only the body-less success hook is handled: it broadcasts NOTIFY_MEMBER_VERIFY and then
        // runs the lambda.
        PUBLIC_NETWORK_MANAGER.post(this,url, map,object : NetworkCallbackImpl(true,activity){
            override fun success() {
                super.success()
                notifyReceivers("NOTIFY_MEMBER_VERIFY")
                success()
            }
        })
    }
    //多商品生成订单
    fun creatDelOrder(url:String,
                         isUsePoint:String = "0",
                         receiveAddressId:String = "",//地址id
                         couponIds:String = "",
                         description:String = "",
                         ids:String = "",
                         payOrderType:String = "",
                         success: (String) -> Unit,
                        fail: () -> Unit
    ){
        // isUsePoint defaults to "0", chargeType is always the fixed value "2", and
        // receiveAddressId is the only field left out when empty.
        val map = HashMap<String,String>().apply {
            if (receiveAddressId.isNotEmpty()){
                this["receiveAddressId"] = receiveAddressId
            }
            this["isUsePoint"] = isUsePoint
            this["couponIds"] = couponIds
            this["description"] = description
            this["payOrderType"] = payOrderType
            this["ids"] = ids
            this["chargeType"] = "2"
        }
        // The callback is built with false as its first argument, unlike the other order calls
        // here.
        PUBLIC_NETWORK_MANAGER.post(this,url, map,object : NetworkCallbackImpl(false,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // getString throws JSONException when the reply lacks orderId, so the reply must
                // carry it.
                success(result.getString("orderId"))
            }

            // Transport failure and error-status replies both end in the fail lambda; the view is
            // never called.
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
    //优惠券切换
    fun upDateOrderDetailForCoupon(url:String,
                   ids:String = "",
                   receiveAddressId : String = "",//默认地址的id
                   couponIds : String = "",//订单商品的优惠券ids
                   success: (OrderDetailBean) -> Unit
    ){
        // receiveAddressId is sent only when non-empty; ids and couponIds always go, possibly
        // empty.
        val map = HashMap<String,String>().apply {
            if (receiveAddressId.isNotEmpty()){
                this["receiveAddressId"] = receiveAddressId
            }
            this["ids"] = ids
            this["couponIds"] = couponIds
        }
        PUBLIC_NETWORK_MANAGER.post(this,url, map,object : NetworkCallbackImpl(true,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<OrderDetailBean>() {}.type
                // Only the bean reaches the lambda; unlike orderBindAddressId, no fee amount text
                // is extracted.
                success(result.toString().generateEntity(type))
            }
        })
    }
}
