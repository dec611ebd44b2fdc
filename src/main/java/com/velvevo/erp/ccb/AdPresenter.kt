/*
 * Posts activity-page requests keyed by materialId and hands the results back. getAdDetail parses
 * the whole reply into an AdDetailBean for the view, while getAdDetail2 picks floor materials and
 * page colours out of the reply and passes them to a lambda.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.generateList
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * 活动（专题）页
 */
class AdPresenter : BasePresenter<AdView>() {

    /**
     * 活动详情：活动信息与分类商品，交给 view
     */
    fun getAdDetail(url: String, isShowDialog: Boolean, materialId: String) {
        val map = HashMap<String, String>()
        map["materialId"] = materialId
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // The whole JSON reply is parsed as an AdDetailBean, and the view gets it only
                // from the success callback.
                mvpView.getAdDetailSuccess(generateEntity(result.toString(), object : TypeToken<AdDetailBean>() {}.type))
            }
        })
    }

    /**
     * 装修的活动页：楼层素材与页面配色。
     * success(楼层, tab文字色, tab选中色, 楼层标题色, 背景色或背景图, 标题色, 活动名称)；
     * 没有的配色为空字符串。
     */
    fun getAdDetail2(isShowDialog: Boolean, materialId: String,
                     success: (List<MaterialBean>, String, String, String, String, String, String) -> Unit) {
        val map = HashMap<String, String>()
        map["materialId"] = materialId
        PUBLIC_NETWORK_MANAGER.post(this, "http://api.mall.example/material/second/detail", map,
                object : NetworkCallbackImpl(isShowDialog, activity) {
                    override fun successAny(result: JSONObject) {
                        super.successAny(result)
                        // Every colour comes from the content object; if content is missing, each
                        // colour is an empty string.
                        val content = result.optJSONObject("content")
                        val bg = content?.optString("backgroundColor") ?: ""
                        // The background image is used only when backgroundImgFlag is true;
                        // optString gives an empty string for a missing key.
                        val bgImg = if (content != null && content.optBoolean("backgroundImgFlag")) {
                            content.optString("backgroundImg")
                        } else ""
                        // materials sits beside content at the top level of the reply; a missing
                        // array gives an empty list.
                        val materials = result.optJSONArray("materials")
                        val list: List<MaterialBean> = if (materials != null)
                            generateList(materials.toString(), object : TypeToken<List<MaterialBean>>() {}.type)
                        else emptyList()
                        // The fifth argument prefers the image: a true flag with a non-empty
                        // backgroundImg passes the image, while a false flag or an empty image
                        // passes backgroundColor. The name is read from the top level of the
                        // reply, not from content.
                        success(list,
                                content?.optString("tabFontColor") ?: "",
                                content?.optString("tabClickFontColor") ?: "",
                                content?.optString("floorFontColor") ?: "",
                                if (bgImg.isNotEmpty()) bgImg else bg,
                                content?.optString("titleFontColor") ?: "",
                                result.optString("name"))
                    }
                })
    }
}
