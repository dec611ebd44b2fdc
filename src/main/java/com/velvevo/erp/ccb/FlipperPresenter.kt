/*
 * Requests carousel articles from a URL the caller supplies and hands the parsed list to the
 * attached FlipperView. flipperList posts the page size, then reads the "list" array from the JSON
 * reply and converts it through generateEntity with a Gson TypeToken before calling
 * mvpView.flipperListSuccess.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 *  @ClassName:    FlipperPresenter
 *  @Description: 轮播图二级页面
 */
class FlipperPresenter : BasePresenter<FlipperView>() {
    /**
     * 轮播图二级页面列表
     */
     fun flipperList(url:String,pageSize: Int = Int.MAX_VALUE,isShowDialog:Boolean=true) {
        val param = HashMap<String, String>()
        // The default Int.MAX_VALUE goes out as the string "2147483647": every article in one page.
        param["pageSize"] = pageSize.toString()
        PUBLIC_NETWORK_MANAGER.post(this, url, param, object : NetworkCallbackImpl(isShowDialog,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                    //成功解析
                result.let {
                    val list = it.optJSONArray("list")
                    // The anonymous TypeToken subclass keeps the generic List<FlipperBean> type,
                    // which a plain class literal would lose to erasure.
                    val token = object : TypeToken<List<FlipperBean>>() {}.type
                    mvpView.flipperListSuccess(generateEntity(list.toString(), token) as List<FlipperBean>)

                }

            }

        })
    }
}
