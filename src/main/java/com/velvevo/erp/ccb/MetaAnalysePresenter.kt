/*
 * Builds form-parameter maps for four analysis requests and posts each through
 * PUBLIC_NETWORK_MANAGER with this presenter as the first argument. The responses are parsed into
 * beans and handed to MetaAnalyseView. The summary calls (metaAnalyse, metaPreAnalyse) produce a
 * List<MetaAnalyseBean> and report through metaAnalyseSuccess or metaAnalyseFail. The detail calls
 * produce a PageDataBean<ProductBean?> and report through metaAnalyseDetailSuccess or
 * metaAnalyseDetailFail. Every override calls its super method before telling the view.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.generateList
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

class MetaAnalysePresenter: BasePresenter<MetaAnalyseView>(){

    /**
     * Sends orderType, sumType and ids even when they are empty, unlike the detail methods, which
     * drop empty values.
     */
    fun metaAnalyse(url: String, orderType: String, sumType: String, ids: String) {
        val map = hashMapOf<String, String>().apply {
            put("orderType", orderType)
            put("sumType", sumType)
            put("ids", ids)
        }

        // Passes a literal true, where the other three methods forward their isShowDialog
        // parameter.
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(true , activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // The anonymous TypeToken subclass keeps the element type MetaAnalyseBean at
                // runtime, which a plain List class reference would lose.
                val type = object : TypeToken<List<MetaAnalyseBean>>() {}.type
                // Only the "list" array of the response object is parsed; other fields of the
                // object are ignored here.
                val data: List<MetaAnalyseBean> = result.optJSONArray("list").toString()
                        .generateList(type)
                mvpView.metaAnalyseSuccess(data)
            }

            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.metaAnalyseFail()
            }
        })
    }

    /**
     * Defaults request page 1 with pageSize Int.MAX_VALUE, sent as "2147483647". String filters
     * left at "" are not sent, so metaAnalyseDetail(url, brandId = "7") posts only pageIndex=1,
     * pageSize=2147483647 and brandId=7.
     */
    fun metaAnalyseDetail(url: String, page: Int = 1, pageSize: Int = Int.MAX_VALUE,  propertyId: String = "",
                          brandId: String = "", ids: String = "", orderId:String = "", isShowDialog: Boolean = true) {
        val map = hashMapOf<String, String>().apply {
            put("pageIndex", page.toString())
            put("pageSize", pageSize.toString())
            if (propertyId.isNotEmpty()) put("propertyId", propertyId)
            if (brandId.isNotEmpty()) put("brandId", brandId)
            if (ids.isNotEmpty()) put("ids", ids)
            if (orderId.isNotEmpty()) put("orderId", orderId)
        }

        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog , activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<PageDataBean<ProductBean?>>() {}.type
                // Unlike the summary calls, the whole response object is parsed, so the page
                // wrapper and its rows come from the same JSON.
                val data: PageDataBean<ProductBean?> = result.toString()
                        .generateEntity(type)
                mvpView.metaAnalyseDetailSuccess(data)
            }

            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.metaAnalyseDetailFail()
            }
        })
    }

    /**
     * categoryLevel is the only optional key; reserveId and sumType are always sent.
     */
    fun metaPreAnalyse(url: String, reserveId: String, sumType: String, categoryLevel: String = "", isShowDialog: Boolean = true) {

        val map = hashMapOf<String, String>().apply {
            put("reserveId", reserveId)
            put("sumType", sumType)
            if (categoryLevel.isNotEmpty()) {
                put("categoryLevel", categoryLevel)
            }
        }

        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog , activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<List<MetaAnalyseBean>>() {}.type
                val data: List<MetaAnalyseBean> = result.optJSONArray("list").toString()
                        .generateList(type)
                mvpView.metaAnalyseSuccess(data)
            }

            // Handles a response that arrives as a bare array. It reaches the same
            // metaAnalyseSuccess as the object form above, so the view gets one list type either
            // way.
            override fun successArray(result: JSONArray) {
                super.successArray(result)
                val type = object : TypeToken<List<MetaAnalyseBean>>() {}.type
                val data: List<MetaAnalyseBean> = result.toString()
                        .generateList(type)
                mvpView.metaAnalyseSuccess(data)
            }

            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.metaAnalyseFail()
            }
        })
    }

    /**
     * Uses the same paging defaults and empty-value filtering as metaAnalyseDetail, with
     * categoryId, id, reserveId and sumType as extra optional keys.
     */
    fun metaPreAnalyseDetail(url: String, page: Int = 1, pageSize: Int = Int.MAX_VALUE,  propertyId: String = "",
                             reserveId: String = "", brandId: String = "", categoryId:String = "", id: String = "", sumType:String = "",
                             isShowDialog: Boolean = true) {

        val map = hashMapOf<String, String>().apply {
            put("pageIndex", page.toString())
            put("pageSize", pageSize.toString())
            if (propertyId.isNotEmpty()) put("propertyId", propertyId)
            if (brandId.isNotEmpty()) put("brandId", brandId)
            if (categoryId.isNotEmpty()) put("categoryId", categoryId)
            if (id.isNotEmpty()) put("id", id)
            if (reserveId.isNotEmpty()) put("reserveId", reserveId)
            if (sumType.isNotEmpty()) put("sumType", sumType)
        }

        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog , activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<PageDataBean<ProductBean?>>() {}.type
                val data: PageDataBean<ProductBean?> = result.toString()
                        .generateEntity(type)
                mvpView.metaAnalyseDetailSuccess(data)
            }

            // An array response is parsed into a plain List<ProductBean> without the page wrapper
            // and goes to metaAnalyseDetailSuccess1, a separate view method from the paged result.
            override fun successArray(result: JSONArray) {
                super.successArray(result)
                val type = object : TypeToken<List<ProductBean>>() {}.type
                val data: List<ProductBean> = result.toString().generateEntity(type)
                mvpView.metaAnalyseDetailSuccess1(data)
            }

            override fun fail(t: Throwable?) {
                // Failure is reported through metaAnalyseDetailFail whichever success form the
                // response would have taken.
                super.fail(t)
                mvpView.metaAnalyseDetailFail()
            }
        })
    }

}
