/*
 * Requests department pages through the shared network manager and hands the parsed results to the
 * attached DeptListView. Each call posts to the given URL and parses the JSON reply into a
 * PageDataBean of DeptBean with parseData. It then reports to a matching view callback. deptList
 * and loadMore also report failures to the view, but search reports only success.
 */
package com.velvevo.business.common

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class DeptListPresenter : BasePresenter<DeptListView>() {

    fun deptList(url: String, isShowDialog: Boolean = true) {
        // Sends no body. The super calls run before each view update, so the base callback handles
        // the reply first.
        PUBLIC_NETWORK_MANAGER.post(this, url, null, object : NetworkCallbackImpl(isShowDialog, getActivity()){
            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.deptListFailure()
            }
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val pageData = parseData(result.toString())
                mvpView.deptListSuccess(pageData)
            }
        })
    }

    fun search(url: String, condition: String) {
        val map = HashMap<String, String>()
        map["condition"] = condition
        // Sends only the condition field. A failure reaches only the base callback, so the view
        // gets no search failure.
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(activity = getActivity()){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val pageData = parseData(result.toString())
                mvpView.searchSuccess(pageData)
            }
        })
    }

    fun loadMore(url: String, condition: String, pageIndex: String) {
        val map = HashMap<String, String>()
        map["condition"] = condition
        map["pageIndex"] = pageIndex
        // Built with false and no activity, unlike the other two requests.
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(false){
            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.loadFail()
            }
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val pageData = parseData(result.toString())
                mvpView.loadSuccess(pageData)
            }
        })
    }

    fun parseData(str: String): PageDataBean<DeptBean> {
        // The anonymous TypeToken subclass keeps the generic argument that erasure would strip
        // from a plain class reference.
        val type = object : TypeToken<PageDataBean<DeptBean>>() {}.type
        return generateEntity(str, type)
    }
}
