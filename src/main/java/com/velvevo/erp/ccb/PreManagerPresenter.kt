/*
 * Turns pre-order screen actions into POST requests covering products, cart, apply lists, send
 * records and activities. Each method builds a string map of form fields, leaving out optional
 * filters that are empty, and posts it to the caller's url through PUBLIC_NETWORK_MANAGER. Replies
 * arrive in an anonymous NetworkCallbackImpl whose overrides first call super. They then either
 * parse the JSON with a Gson TypeToken into beans for the matching PreOrderView callback, or
 * broadcast a change through notifyReceivers. The string constants are the event keys for those
 * broadcasts. The class has no fields of its own, so each request stands alone.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.notifyReceivers
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

/**
 * These are event keys for notifyReceivers, but the methods below pass the same text as string
 * literals instead of these names, so each value must stay equal to its literal for receivers to
 * match.
 */
const val NOTIFY_PRE_CLEAR_SERISE_ALL = "NOTIFY_PRE_CLEAR_SERISE_ALL"//订货单管理，清空数据
const val NOTIFY_PRE_ADD_CART_MORE= "NOTIFY_PRE_ADD_CART_MORE"//添加数据到订货单管理

const val NOTIFY_CHANGE_PRE_ORDER_DETAIL = "change_pre_order_detail" //过早订单详情改变Event通知

/**
 * This value equals the literal that preOrdCart broadcasts after an order quantity is saved.
 */
const val NOTIFY_CHANGE_PRE_ORDER_PRODUCT_ORDER_QTY = "change_pre_order_product_order_qty" //过早订单详情改变Event通知

const val NOTIFY_CHANGE_PRE_ORDER_APPLY = "change_pre_order_apply" //过早订单申请单详情改变Event通知

/**
 * This value equals the literal that preOrdCartDelete and preOrdSaveOrSend broadcast, each
 * carrying a count string.
 */
const val NOTIFY_CHANGE_ORDER_PRE_CART = "change_order_pre_cart" //过早订单购物车改变Event通知

class PreManagerPresenter : BasePresenter<PreOrderView>(){

    /**
     * Loads a list of PreOrdActivityBean from a JSON array reply; isShowDialog drives the loading
     * dialog and also decides whether failures get the base error handling.
     */
    fun preOrdActivity(url:String, isShowDialog:Boolean = true){
        PUBLIC_NETWORK_MANAGER.post(this,url,null,object : NetworkCallbackImpl(isShowDialog,activity){
            override fun fail(t: Throwable?) {
                // Only a visible request runs the base failure handling, so a background load
                // fails quietly, yet the view is told of the failure either way.
                if (isShowDialog) super.fail(t)
                mvpView.preOrdActivityFail()
            }
            override fun successArray(result: JSONArray) {
                super.successArray(result)
                val type=object : TypeToken<List<PreOrdActivityBean>>(){}.type
                // isShowDialog is passed on so the view can tell a visible load from a background
                // one.
                mvpView.preOrdActivitySuccess(result.toString().generateEntity(type),isShowDialog)
            }
        })
    }

     /**
      * Pages through products with optional filters; failure runs on both a server error reply and
      * a transport failure, while a good reply goes to productPreListSuccess.
      */
     fun productPreList(url:String, pageIndex:Int, pageSize:Int = 20, productCondition:String="", productCategoryCode:String="",
                        productPropertyId:String="",productBrandId:String="" , reserveId:String="", isShowDialog:Boolean=true,failure:()->Unit){
        // Example: pageIndex 2 with all defaults sends only pageIndex "2" and pageSize "20", and
        // each filter below is added only when non-empty, so an empty string means no filter.
        val map= hashMapOf(
                "pageIndex" to pageIndex.toString(),
                "pageSize" to pageSize.toString()
        )

        if (productCondition.isNotEmpty())  map["productCondition"] = productCondition
        if (productCategoryCode.isNotEmpty())  map["productCategoryCode"] = productCategoryCode
        if (productPropertyId.isNotEmpty())  map["productPropertyId"] = productPropertyId
         if (productBrandId.isNotEmpty())  map["productBrandId"] = productBrandId
        if (reserveId.isNotEmpty())  map["reserveId"] = reserveId
        PUBLIC_NETWORK_MANAGER.post(this,url,map,object : NetworkCallbackImpl(isShowDialog,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type=object : TypeToken<PageDataBean<ProductBean>>(){}.type
                mvpView.productPreListSuccess(result.toString().generateEntity(type))
            }
            override fun successError(
                result: JSONObject?,
                errorMsg: String,
                status: Int
            ) {
                super.successError(result, errorMsg, status)
                // A server-side error is routed to the same failure lambda as a network failure.
                failure()
            }
            override fun fail(t: Throwable?) {
                super.fail(t)
                failure()
            }
        })
    }

    /**
     * pageSize defaults to Int.MAX_VALUE, sent as "2147483647", so one page holds every product of
     * preOrderId.
     */
    fun preOrdProList(url: String, page:Int=1, pageSize: Int=Int.MAX_VALUE, preOrderId: String, isShowDialog: Boolean=true){
        val map= hashMapOf(
                "pageIndex" to page.toString(),
                "pageSize" to pageSize.toString(),//获取所有数据
        "orderId" to preOrderId
        )
        PUBLIC_NETWORK_MANAGER.post(this,url,map,object : NetworkCallbackImpl(isShowDialog,activity){
            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.preOrdProListFail()
            }
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type=object : TypeToken<PageDataBean<ProductBean>>(){}.type
                mvpView.preOrdProListSuccess(result.toString().generateEntity(type))
            }
        })
    }

    /**
     * Fetches one reserved product with the dialog always shown and parses the reply as a single
     * ProductBean rather than a page.
     */
    fun preOrdProDetail(url: String, reserveId: String, reserveProductId: String){
        val map= hashMapOf(
                "reserveId" to reserveId,
                "reserveProductId" to reserveProductId
        )
        PUBLIC_NETWORK_MANAGER.post(this,url,map,object : NetworkCallbackImpl(true,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type=object : TypeToken<ProductBean>(){}.type
                mvpView.preOrdProDetailSuccess(result.toString().generateEntity(type))
            }
        })
    }


    /**
     * Saves orderQty for one reserved product with no view callback; success is only broadcast,
     * keyed by reserveProductId and carrying orderQty and productSetId, so product must be
     * non-null when the call succeeds.
     */
    fun preOrdCart(url: String, orderQty: String, reserveProductId: String, product: ProductBean?, reserveId: String, position: Int=-1, isShowDialog: Boolean=true){
        val map= hashMapOf(
                "orderQty" to orderQty,
                "reserveProductId" to reserveProductId,
                "reserveId" to reserveId
        )
        PUBLIC_NETWORK_MANAGER.post(this,url,map,object : NetworkCallbackImpl(isShowDialog,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                notifyReceivers("change_pre_order_product_order_qty",listOf(reserveProductId),orderQty,dcId = product!!.productSetId)
            }
        })
    }

    /**
     * productCondition is always sent, even when empty, unlike the filters in productPreList.
     */
    fun preOrdCartList(url: String, reserveId: String, productCondition: String="", isShowDialog: Boolean = true){
        val map= hashMapOf(
                "reserveId" to reserveId,
                "productCondition" to productCondition
        )
        PUBLIC_NETWORK_MANAGER.post(this,url,map,object : NetworkCallbackImpl(isShowDialog,activity){
            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.preOrdCartListFail()
            }
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type=object : TypeToken<PageDataBean<ProductBean>>(){}.type
                mvpView.preOrdCartListSuccess(result.toString().generateEntity(type))
            }
        })
    }

    /**
     * Removes cart entries; success runs before the broadcast, and the broadcast carries the
     * totalCount string read from the reply.
     */
    fun preOrdCartDelete(url: String, reserveId: String, idList: List<String>,success:()->Unit){
        val map= hashMapOf(
                "reserveId" to reserveId
        )

        // Joins the ids with commas and no trailing separator: ["a","b","c"] gives "a,b,c", a
        // single id stays as is, and an empty list sends an empty string.
        var ids=""
        idList.forEachIndexed { index, it ->
            ids+=it
            if (index!=idList.lastIndex) ids+=","
        }
        map["ids"] = ids
        PUBLIC_NETWORK_MANAGER.post(this,url,map,object : NetworkCallbackImpl(true,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                success()
                // In org.json, getString throws JSONException if totalCount is absent, and by that
                // point success() has already run.
                notifyReceivers("change_order_pre_cart", null, result.getString("totalCount"))
            }
        })
    }

    /**
     * Pages apply records filtered by sendType; optional filters are added only when non-empty and
     * go out under other keys, with preOrderCode as code and createEmpName as createUserName.
     */
    fun preOrdApplyList(url: String, page: Int=1, pageSize: Int=20, sendType:String, preOrderCode: String="", begDate: String="", endDate: String="", createEmpName: String="", status: String="", isShowDialog: Boolean=true){
        val map= hashMapOf(
                "pageIndex" to page.toString(),
                "pageSize" to pageSize.toString(),
                "sendType" to sendType
        )
        // The times are appended as text so that begDate counts from the start of its day and
        // endDate runs to the last second of its day; the date part is sent exactly as the caller
        // gives it.
        if (begDate.isNotEmpty()) map["begDate"] = begDate+" 00:00:00"
        if (endDate.isNotEmpty()) map["endDate"] = endDate+" 23:59:59"
        if (preOrderCode.isNotEmpty()) map["code"] = preOrderCode
        if (createEmpName.isNotEmpty()) map["createUserName"] = createEmpName
        if (status.isNotEmpty()) map["status"] = status
        PUBLIC_NETWORK_MANAGER.post(this,url,map,object : NetworkCallbackImpl(isShowDialog,activity){
            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.preOrdApplyListFail()
            }
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type=object : TypeToken<PageDataBean<PreOrdDetailBean>>(){}.type
                mvpView.preOrdApplyListSuccess(result.toString().generateEntity(type))
            }
        })
    }

    /**
     * Loads a single PreOrdDetailBean by orderId with the dialog always shown; failure goes to
     * preOrdDetailFail.
     */
    fun preOrdDetail(url: String, preOrderId: String){
        val map= hashMapOf(
                "orderId" to preOrderId
        )
        PUBLIC_NETWORK_MANAGER.post(this,url,map,object : NetworkCallbackImpl(true,activity){
            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.preOrdDetailFail()
            }
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type=object : TypeToken<PreOrdDetailBean>(){}.type
                mvpView.preOrdDetailSuccess(result.toString().generateEntity(type))
            }
        })
    }

    /**
     * isSend is not put in the request, so saving and sending differ only by url, and the flag is
     * only echoed to preOrdSaveOrSendSuccess.
     */
    fun preOrdSaveOrSend(url: String, reserveId: String, description: String, isSend: Boolean=true){
        val map= hashMapOf(
                "reserveId" to reserveId,
                "description" to description
        )

        PUBLIC_NETWORK_MANAGER.post(this,url,map,object : NetworkCallbackImpl(true,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                mvpView.preOrdSaveOrSendSuccess(isSend)
                // Broadcasts a count of "0" on the same cart key that preOrdCartDelete uses with
                // the server's totalCount.
                notifyReceivers("change_order_pre_cart", null, "0")
            }
        })
    }

    /**
     * Reacts in success() rather than successAny(), so no reply body is read and the view learns
     * only that the delete went through.
     */
    fun preOrdDelete(url: String, preOrderId: String){
        val map= hashMapOf(
                "orderId" to preOrderId
        )
        PUBLIC_NETWORK_MANAGER.post(this,url,map,object : NetworkCallbackImpl(true,activity){
            override fun success() {
                super.success()
                mvpView.preOrdDeleteSuccess()
            }
        })
    }


    /**
     * Sends orderId, reserveId and description together; the reply body is not parsed and only
     * preOrdSubmitSuccess is called.
     */
    fun preOrdSubmit(url: String, preOrderId: String, reserveId: String, description: String){
        val map= hashMapOf(
                "orderId" to preOrderId,
                "reserveId" to reserveId,
                "description" to description
        )
        PUBLIC_NETWORK_MANAGER.post(this,url,map,object : NetworkCallbackImpl(true,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                mvpView.preOrdSubmitSuccess()
            }
        })
    }

    /**
     * Uses the same comma join as preOrdCartDelete and, on success, hands the original
     * detailIdList back to the view.
     */
    fun preOrdProDelete(url: String, preOrderId: String, detailIdList: List<String>){
        val map= hashMapOf(
                "orderId" to preOrderId
        )
        var ids=""
        detailIdList.forEachIndexed { index, s ->
            ids+=s
            if (index!=detailIdList.lastIndex) ids+=","
        }
        map["ids"] = ids
        PUBLIC_NETWORK_MANAGER.post(this,url,map,object : NetworkCallbackImpl(true,activity){
            override fun success() {
                super.success()
                mvpView.preOrdProDeleteSuccess(detailIdList)
            }
        })
    }

    /**
     * proNum and position are only echoed to preOrdProNumSuccess; position defaults to -1 and is
     * never sent to the server.
     */
    fun preOrdProNum(url: String, preOrderId: String, detailId: String, proNum: String, position:Int = -1){
        val map= hashMapOf(
                "orderId" to preOrderId,
                "detailId" to detailId,
                "orderQty" to proNum
        )

        PUBLIC_NETWORK_MANAGER.post(this,url,map,object : NetworkCallbackImpl(true,activity){
            override fun success() {
                super.success()
                mvpView.preOrdProNumSuccess(proNum,position)
            }
        })
    }

    /**
     * Differs from preOrdApplyList in its keys: the code goes out as orderCode and the creator as
     * createEmpName, and a non-empty reserveId is added as a further filter.
     */
    fun preOrdSend(url: String, page: Int=1, pageSize: Int=20, orderCode: String="", begDate: String="", endDate: String="", createEmpName: String="", reserveId: String="", isShowDialog: Boolean=true){
        val map= hashMapOf(
                "pageIndex" to page.toString(),
                "pageSize" to pageSize.toString()
        )
        if (orderCode.isNotEmpty()) map["orderCode"] = orderCode
        if (begDate.isNotEmpty()) map["begDate"] = begDate+" 00:00:00"
        if (endDate.isNotEmpty()) map["endDate"] = endDate+" 23:59:59"
        if (createEmpName.isNotEmpty()) map["createEmpName"] = createEmpName
        if (reserveId.isNotEmpty()) map["reserveId"] = reserveId
        PUBLIC_NETWORK_MANAGER.post(this,url,map,object : NetworkCallbackImpl(isShowDialog,activity){
            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.preOrdSendFail()
            }
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type=object : TypeToken<PageDataBean<PreOrdSendBean>>(){}.type
                mvpView.preOrdSendSuccess(result.toString().generateEntity(type))
            }
        })
    }

    /**
     * preOrderId goes out under the key rserveOrderId.
     */
    fun preOrdSenRecord(url: String, page: Int=1, pageSize: Int=20, preOrderId: String, isShowDialog: Boolean=true){
        val map= hashMapOf(
                "pageIndex" to page.toString(),
                "pageSize" to pageSize.toString(),
                "rserveOrderId" to preOrderId
        )
        PUBLIC_NETWORK_MANAGER.post(this,url,map,object : NetworkCallbackImpl(isShowDialog,activity){
            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.preOrdSenRecordFail()
            }
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type=object : TypeToken<PageDataBean<PreOrdSenRecordBean>>(){}.type
                mvpView.preOrdSenRecordSuccess(result.toString().generateEntity(type))
            }
        })
    }


    /**
     * Applies one orderQty to several products at once: productIds is sent as JSON array text, and
     * the reserveProductIds are kept to broadcast with orderQty after success.
     */
    fun preAddCartMore(url: String, orderQty: String, reserveId: String, list: ArrayList<ProductBean>, isShowDialog: Boolean = true){
        val map= hashMapOf(
                "orderQty" to orderQty,
                "reserveId" to reserveId
        )

        val array=JSONArray()
        val set=ArrayList<String>()
        // Example: two products with productIds p1, p2 and reserveProductIds r1, r2 send
        // productIds as ["p1","p2"] and broadcast [r1, r2]; order follows the list, and duplicates
        // are kept because set is an ArrayList.
        list.forEach {
            array.put(it.productId)
            set.add(it.reserveProductId)
        }
        map["productIds"] = array.toString()
        // Logs the whole parameter map, productIds included, before posting.
        LogUtil_d("====","params:"+map.toString())
        PUBLIC_NETWORK_MANAGER.post(this,url,map,object : NetworkCallbackImpl(isShowDialog,activity){
            override fun success() {
                super.success()
                notifyReceivers("NOTIFY_PRE_ADD_CART_MORE",set,orderQty)
            }
        })
    }

    /**
     * Builds productIds and the reserveProductId list the same way as preAddCartMore, without
     * orderQty; after success only that list is broadcast.
     */
    fun preClearSeriseAll(url: String, reserveId: String, list: ArrayList<ProductBean>, isShowDialog: Boolean = true){
        val map= hashMapOf(
                "reserveId" to reserveId
        )
        val array=JSONArray()
        val set=ArrayList<String>()
        list.forEach {
            array.put(it.productId)
            set.add(it.reserveProductId)
        }
        map["productIds"] = array.toString()

        PUBLIC_NETWORK_MANAGER.post(this,url,map,object : NetworkCallbackImpl(isShowDialog,activity){
            override fun success() {
                super.success()
                notifyReceivers("NOTIFY_PRE_CLEAR_SERISE_ALL",set)
            }
        })
    }



}
