/*
 * Fetches home-screen data by HTTP POST and hands each result to either the attached
 * HomeProductView or a lambda supplied by the caller. checkUpdateTime compares the server's
 * material modification time with the value stored in shared preferences. homeProduct saves the
 * raw response to materials.txt, then parseMaterials turns it into a background string, several
 * color strings and a MaterialBean list. The stored timestamp and materials.txt are the state
 * these methods share, and a failed parse deletes the file again. The other methods each make one
 * request and pass the converted response straight on.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.generateList
import com.velvevo.pub.util.getSharedPreLong
import com.velvevo.pub.util.putSharedPreLong
import com.erp.ccb.util.deleteFile
import com.erp.ccb.util.writeTxtFile
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * description : 首页presenter
 * 主要处理首页产品拼接的数据
 */

class HomeProductPresenter : BasePresenter<HomeProductView>() {

    /**
     * 校验素材更新时间
     * isShowDialog : 是否显示加载框
     */

    fun checkUpdateTime(isShowDialog: Boolean = true, callback: ((Boolean) -> Unit)) {
        val url = "http://appapi.shop.example/home/getMaterialModifyTime"

        PUBLIC_NETWORK_MANAGER.post(this,
                url,
                null, object : NetworkCallbackImpl(isShowDialog, activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                val modifyTime = result.optLong("materialModifyTime", -1)

                // Example: the server sends 1700 and 1650 is stored, so isUpdate is true and 1700
                // is saved; a later reply of 1700 gives false. A missing key yields -1, which
                // differs from the default 0 unless -1 was saved, so it counts as an update.
                val isUpdate = modifyTime != getSharedPreLong("materialModifyTime", 0L)

                if (isUpdate) {
                    // The new time is written only when it changed, so the next call with the same
                    // server time reports false.
                    putSharedPreLong("materialModifyTime", modifyTime)
                }

                // The callback is invoked only from successAny, so a request that fails never
                // reaches it from this override.
                callback.invoke(isUpdate)

            }

        })
    }


    fun homeProduct(url: String, isShowDialog: Boolean = true) {
        PUBLIC_NETWORK_MANAGER.post(this, url, null,
                object : NetworkCallbackImpl(isShowDialog, activity) {
                    override fun successAny(result: JSONObject) {
                        super.successAny(result)

                        // The raw response is cached before parsing, so the catch block in
                        // parseMaterials can delete it if parsing fails.
                        writeTxtFile(result.toString(), "materials.txt", false)

                        parseMaterials(result)
                    }

                    override fun fail(t: Throwable?) {
                        super.fail(t)

                        // A transport failure and a server-reported error both end in the same
                        // homeProductFail callback.
                        mvpView.homeProductFail()
                    }

                    override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                        super.successError(result, errorMsg, status)

                        mvpView.homeProductFail()
                    }
                })
    }


    /**
     * 获取最新时间
     */

    fun getCurrentTime(url: String) {
        PUBLIC_NETWORK_MANAGER.post(this, url, null, object : NetworkCallbackImpl() {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                // getString throws if currentTime is absent, unlike the opt calls used elsewhere
                // in this class.
                mvpView.loadCurrentTimeSuccess(result.getString("currentTime"))
            }
        })
    }


    /**
     * 处理首页数据
     */

    fun parseMaterials(result: JSONObject) {
        try {
            val content = result.optJSONObject("content")

            // Each color falls back to an empty string when content is null, and optString also
            // gives an empty string for an absent key.
            val bg = content?.optString("backgroundColor") ?: ""
            val bgImg = if (content != null && content.optBoolean("backgroundImgFlag")) {
                content.optString("backgroundImg")
            } else ""

            // Example: with backgroundImgFlag true and backgroundImg "a.png", bgStr is "a.png".
            // With the flag false, or an empty image string, bgStr is the backgroundColor value.
            val bgStr = if (bgImg.isNotEmpty()) bgImg else bg

            val titleFontColor = content?.optString("titleFontColor") ?: ""

            val titleFontNoColor = content?.optString("titleFontNoColor") ?: ""

            val subTitleFontColor = content?.optString("subTitleFontColor") ?: ""

            val subTitleFontNoColor = content?.optString("subTitleFontNoColor") ?: ""

            val subTitleLeftBgColor = content?.optString("subTitleLeftBgColor") ?: ""

            val subTitleRightBgColor = content?.optString("subTitleRightBgColor") ?: ""

            val gapColor = content?.optString("gapColor") ?: ""


            // The anonymous TypeToken subclass keeps the generic List<MaterialBean> type at
            // runtime, so generateList can build the list.
            val type = object : TypeToken<List<MaterialBean>>() {}.type

            val materialsStr = result.optJSONArray("materials")

            // A missing materials array gives a null list rather than an empty one, and the view
            // still receives the success callback.
            val materialsList: List<MaterialBean>? = if (materialsStr != null) generateList(materialsStr.toString(), type) else null

            mvpView.homeProductSuccess(materialsList, bgStr, titleFontColor, titleFontNoColor,
                    subTitleFontColor, subTitleFontNoColor, subTitleLeftBgColor, subTitleRightBgColor, gapColor)


        } catch (p: Exception) {
            p.printStackTrace()

            // This runs when parsing fails or when homeProductSuccess itself throws, since both
            // are inside the try. The cached copy written on success is removed, and the view
            // gets the failure callback.
            deleteFile("materials.txt")
            mvpView.homeProductFail()
        }


    }


    /**
     * 获取热销列表
     */


    fun getHotProduct(success: ((PageDataBean<ProductBean>) -> Unit)) {
        val url = "http://appapi.shop.example/product/hotProduct"
        // The false argument is isShowDialog, so this background request shows no loading dialog.
        PUBLIC_NETWORK_MANAGER.post(this, url, null, object : NetworkCallbackImpl(false, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)


                val type = object : TypeToken<PageDataBean<ProductBean>>() {}.type

                // The whole response, not a nested field, is deserialized into PageDataBean before
                // it is passed to the caller's lambda.
                success.invoke(generateEntity(result.toString(), type))
            }
        })
    }

    /**
     * 获取特惠列表
     */

    fun getPromotionProduct(success: ((PageDataBean<ProductBean>) -> Unit)) {
        val url = "http://appapi.shop.example/product/promotionProduct"
        PUBLIC_NETWORK_MANAGER.post(this, url, null, object : NetworkCallbackImpl(false, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)


                val type = object : TypeToken<PageDataBean<ProductBean>>() {}.type

                // This is handled the same way as getHotProduct and differs only in the endpoint.
                success.invoke(generateEntity(result.toString(), type))
            }
        })
    }

    /**
     * 获取首页促销活动的数据
     */

    fun getMainEvent(url: String) {
        PUBLIC_NETWORK_MANAGER.post(this, url, null, object : NetworkCallbackImpl(false) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<PosterBean>() {}.type

                // The whole response is converted to PosterBean and goes to the view rather than
                // to a callback.
                mvpView.loadMainEventSuccess(generateEntity(result.toString(), type))
            }
        })
    }

    /**
     * 关闭广告弹窗
     */

    fun closePoster(url: String, posterId: String) {
        // posterId is the only form parameter. The success override only calls the base method, so
        // nothing reaches the view.
        PUBLIC_NETWORK_MANAGER.post(this, url, hashMapOf("posterId" to posterId), object : NetworkCallbackImpl(false) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
            }

        })
    }

}
