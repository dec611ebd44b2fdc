/*
 * Sends order-tracking requests to a caller-supplied URL through PUBLIC_NETWORK_MANAGER and turns
 * the JSON response into bean lists or a page object. Each method builds a fresh parameter map,
 * posts it, and handles the reply in successAny after the base callback has run. Most methods read
 * dataList and the isSub flag. isSub picks which bean type is built and which TraceView method
 * receives it. getMineTraceList hands its result to a caller lambda instead of the view.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.generateList
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class TracePresenter : BasePresenter<TraceView>() {

    /**
     * 获取跟踪列表，结果交给回调
     */
    fun getMineTraceList(url:String,orderId:String,isShowDialog:Boolean=true,success:(data:List<MineTraceBean>,isSub:Boolean)->Unit){
        // Only orderId is sent, so the URL alone decides which server list is returned.
        val paramsMap = mutableMapOf<String, String>()
        paramsMap["orderId"]=orderId
        PUBLIC_NETWORK_MANAGER.post(this@TracePresenter,
            url,
            paramsMap, object : NetworkCallbackImpl(isShowDialog, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    // optJSONArray gives null when the key is absent or not an array, and calling
                    // toString on that null in Kotlin yields the text "null", which is what
                    // generateList then receives.
                    val dataList=result.optJSONArray("dataList")
                    // optBoolean returns false when isSub is missing, so such a reply is treated
                    // like isSub=false.
                    val isSub=result.optBoolean("isSub")
                    // The anonymous TypeToken subclass keeps MineTraceBean as the element type at
                    // runtime, which generic erasure would otherwise lose before Gson parses the
                    // list.
                    val type=object : TypeToken<List<MineTraceBean>>() {
                    }.type
                    // isSub goes back to the caller unchanged, so the caller decides whether to
                    // fetch deeper.
                    success.invoke(generateList(dataList.toString(),type),isSub)
                }
            })
    }

    /**
     * 获取跟踪状态列表 子集
     */
    fun getTraceDirList(url:String,orderId:String,isShowDialog:Boolean=true){
        val paramsMap = mutableMapOf<String, String>()
        paramsMap["orderId"]=orderId
        PUBLIC_NETWORK_MANAGER.post(this@TracePresenter,
            url,
            paramsMap, object : NetworkCallbackImpl(isShowDialog, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    val dataList=result.optJSONArray("dataList")
                    val isSub=result.optBoolean("isSub")
                    //是否需要继续向下获取
                    if (isSub){
                        val type=object : TypeToken<List<TraceDirBean>>() {
                        }.type
                        mvpView.getTraceDirListSuccess(generateList(dataList.toString(),type))
                    }else{
                        val type=object : TypeToken<List<TDetailBean>>() {
                        }.type
                        mvpView.getTraceListMsg(generateList(dataList.toString(),type))
                    }


                }
            })
    }
    /**
     * 获取跟踪状态列表
     */
    fun getTraceList(url:String,orderId:String,isShowDialog:Boolean=true){
        val paramsMap = mutableMapOf<String, String>()
        paramsMap["orderId"]=orderId
        PUBLIC_NETWORK_MANAGER.post(this@TracePresenter,
            url,
            paramsMap, object : NetworkCallbackImpl(isShowDialog, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    val dataList=result.optJSONArray("dataList")
                    val isSub=result.optBoolean("isSub")
                    //是否需要继续向下获取
                    if (isSub){
                        val type=object : TypeToken<List<TraceBean>>() {
                        }.type
                        mvpView.getTraceListSuccess(generateList(dataList.toString(),type))
                    }else{
                        val type=object : TypeToken<List<TDetailBean>>() {
                        }.type
                        mvpView.getTraceListMsg(generateList(dataList.toString(),type))
                    }
                }
            })
    }
    /**
     * 获取该子订单的商品详情
     */
    fun getTraceSubOrderDetail(url:String,subOrderId:String,pageIndex:Int=1, isShowDialog: Boolean = true) {
        val paramsMap = mutableMapOf<String, String>()
        // The page number is sent as decimal text and defaults to "1".
        paramsMap["pageIndex"]=pageIndex.toString()
        paramsMap["subOrderId"]=subOrderId
        PUBLIC_NETWORK_MANAGER.post(this@TracePresenter, url, paramsMap,
            object : NetworkCallbackImpl(isShowDialog, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    val type= object : TypeToken<PageDataBean<ProductBean>>() {
                    }.type
                    // The whole response is parsed, not dataList, so the PageDataBean fields are
                    // read from the top level of the reply.
                    mvpView.getTraceSubOrderDetailSuccess(generateEntity(result.toString(),type))
                }
            })
    }
}
