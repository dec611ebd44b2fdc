/*
 * Fetches sell-material data from the shop API and hands parsed beans to caller lambdas. Each
 * method posts through PUBLIC_NETWORK_MANAGER with this presenter and a NetworkCallbackImpl built
 * from isShowDialog and the presenter's activity. JSON array replies become lists through
 * generateList, and object replies become PageDataBean pages through generateEntity, each guided
 * by a Gson TypeToken. Only loadMaterialList reports errors back to its caller.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter2
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.generateList
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

class MaterialPresenter : BasePresenter2() {
    /**
     * Posts productId alone, and the reply is read as a JSON array in successArray.
     */
    fun getMaterialList(productId: String, isShowDialog: Boolean = true, success: (materialList: MutableList<SellmaterialBean>) -> Unit) {
        val map = HashMap<String, String>()
        map.put("productId", productId)
        PUBLIC_NETWORK_MANAGER.post(this, "https://api.shop.example/product/productSellmaterials", map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successArray(result: JSONArray) {
                super.successArray(result)
                // The anonymous TypeToken subclass keeps the List element type that erasure would
                // drop, so Gson builds SellmaterialBean items.
                val type = object : TypeToken<List<SellmaterialBean>>() {}.type
                success(result.toString().generateList(type))
            }
        })
    }


    fun getMaterialTagList(isShowDialog: Boolean = true, success: (materialTagList: MutableList<MaterialTagBean>) -> Unit) {
        // No request parameters are sent, so the map argument is null.
        PUBLIC_NETWORK_MANAGER.post(this, "https://api.shop.example/select/allSellmaterialTags/", null, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successArray(result: JSONArray) {
                super.successArray(result)
                val type = object : TypeToken<List<MaterialTagBean>>() {}.type
                success(result.toString().generateList(type))
            }
        })
    }


    fun loadMaterialList(pageIndex: Int, sellmaterialTagId: String, searchCondition: String = "", isShowDialog: Boolean = true, failure: () -> Unit, success: (pageBean: PageDataBean<SellmaterialBean>) -> Unit) {
        val map = HashMap<String, String>()
        map.put("pageIndex", pageIndex.toString())
        map.put("sellmaterialTagId", sellmaterialTagId)
        // An empty searchCondition is left out of the request rather than sent as a blank value.
        if (searchCondition.isNotEmpty())
            map.put("searchCondition", searchCondition)
        PUBLIC_NETWORK_MANAGER.post(this, "https://api.shop.example/home/sellmaterials/", map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<PageDataBean<SellmaterialBean>>() {}.type
                success(result.toString().generateEntity(type))
            }

            // Transport failures and server error replies both end in the same argument-less
            // failure lambda, after the base callback has handled them.
            override fun fail(t: Throwable?) {
                super.fail(t)
                failure.invoke()
            }

            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                super.successError(result, errorMsg, status)
                failure.invoke()
            }
        })
    }


    /**
     * Unlike loadMaterialList, this takes no failure lambda, so on error the caller hears nothing
     * beyond what NetworkCallbackImpl does itself.
     */
    fun loadMaterialProList(sellmaterialId: String, pageIndex: Int, isShowDialog: Boolean = true,success: (pageBean: PageDataBean<ProductBean>) -> Unit) {
        val map = HashMap<String, String>()
        map.put("pageIndex", pageIndex.toString())
        map.put("sellmaterialId", sellmaterialId)
        PUBLIC_NETWORK_MANAGER.post(this, "https://api.shop.example/home/sellmaterialProducts/", map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<PageDataBean<ProductBean>>() {}.type
                success(result.toString().generateEntity(type))
            }
        })
    }
}
