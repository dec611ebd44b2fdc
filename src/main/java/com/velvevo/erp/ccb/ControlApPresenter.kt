/*
 * Sends brand and product requests through PUBLIC_NETWORK_MANAGER and hands the parsed results to
 * ControlApView. Each public method builds a map of string parameters and posts it to the url the
 * caller supplies. It attaches a NetworkCallbackImpl whose success hook parses the JSON with a
 * Gson TypeToken through generateEntity or generateList, then calls the matching view method. It
 * relies on mvpView and activity from BasePresenter and keeps no state of its own.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.generateList
import com.velvevo.pub.util.notifyReceivers
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class ControlApPresenter : BasePresenter<ControlApView>() {

    /**
     * Asks for page `page` with a default page size of Integer.MAX_VALUE, so one call requests
     * every brand at once. The three brand groups in the response are parsed separately, and each
     * list stays empty when its section or its data array is missing or null.
     */
    fun brandFirstList(url: String, page: Int = 1, pageSize: Int = Integer.MAX_VALUE, isShowDialog: Boolean = true) {
        val map = HashMap<String, String>()
        map["pageIndex"] = page.toString()
        map["pageSize"] = pageSize.toString()
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // One TypeToken serves all three sections because each holds a data array of
                // ProductBean under list.
                val type = object : TypeToken<List<ProductBean>>() {

                }.type
                var supplierList: MutableList<ProductBean> = ArrayList()
                if (!result.isNull("supplierBrandInfo")) {
                    val obj = result.optJSONObject("supplierBrandInfo").optJSONObject("list")
                    if (!obj.isNull("data")) {
                        val array = obj.optJSONArray("data")
                        if (array != null) {
                            supplierList = generateList<ProductBean>(array.toString(), type)
                        }
                    }
                }

                var userList: MutableList<ProductBean> = ArrayList()
                if (!result.isNull("brandInfo")) {
                    val obj = result.optJSONObject("brandInfo").optJSONObject("list")
                    if (!obj.isNull("data")) {
                        val array = obj.optJSONArray("data")
                        if (array != null) {
                            userList = generateList<ProductBean>(array.toString(), type)
                        }
                    }
                }

                var platformList: MutableList<ProductBean> = ArrayList()
                if (!result.isNull("platformBusinessBrandInfo")) {
                    val obj = result.optJSONObject("platformBusinessBrandInfo").optJSONObject("list")
                    if (!obj.isNull("data")) {
                        val array = obj.optJSONArray("data")
                        if (array != null) {
                            platformList = generateList<ProductBean>(array.toString(), type)
                        }
                    }
                }
                // Each item is tagged with the group it came from: brandInfo gets 1,
                // supplierBrandInfo gets 2 and platformBusinessBrandInfo gets 3, the same kind of
                // value that productList and brandApply post as bizType.
                userList.forEach {
                    it.bizType = "1"
                }
                supplierList.forEach {
                    it.bizType = "2"
                }
                platformList.forEach {
                    it.bizType = "3"
                }
                // The arguments go in the order user, supplier, platform, which differs from the
                // order the sections are parsed above.
                mvpView.brandInfoListSuccess(userList, supplierList, platformList)
            }
        })
    }

    /**
     * Sends only pageIndex and status; no pageSize is posted.
     */
    fun brandOtherList(url: String, status: String, page: Int = 1, isShowDialog: Boolean = true) {
        val map = HashMap<String, String>()
        map["pageIndex"] = page.toString()
        map["status"] = status
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<PageDataBean<ProductBean>>() {

                }.type
                // The whole response object, not a nested field, is parsed as a PageDataBean of
                // ProductBean.
                mvpView.brandOtherSuccess(generateEntity(result.toString(), type) as PageDataBean<ProductBean>)
            }
        })
    }

    /**
     * Posts an empty parameter map, so the request carries no paging or filter.
     */
    fun brandAllList(url: String, isShowDialog: Boolean = true) {
        val map = HashMap<String, String>()
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<PageDataBean<ProductBean>>() {

                }.type
                mvpView.brandAllSuccess(generateEntity(result.toString(), type) as PageDataBean<ProductBean>)
            }
        })
    }

    /**
     * brandId and bizType are added only when they are non-empty, so the default empty strings
     * leave those filters out of the request. The result is parsed as PageDatasBean, not the
     * PageDataBean used by the brand calls.
     */
    fun productList(url: String, pageIndex: Int, pageSize: Int = 20, brandId: String = "", service: String = "", bizType: String = "", isShowDialog: Boolean = true) {
        val map = HashMap<String, String>()
        map["pageIndex"] = pageIndex.toString()
        map["pageSize"] = pageSize.toString()
        if (brandId.isNotEmpty()) {
            map["brandId"] = brandId
        }
        if (bizType.isNotEmpty()) {
            map["bizType"] = bizType
        }
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<PageDatasBean<ProductBean>>() {

                }.type
                mvpView.productListSuccess(generateEntity(result.toString(), type) as PageDatasBean<ProductBean>)
            }
        })
    }

    /**
     * Overrides the parameterless success hook because nothing is read from the response.
     * Receivers of NOTIFY_ADD_APPLY_JOIN are notified before the view is told.
     */
    fun brandApply(url: String, brandId: String, bizType: String, isShowDialog: Boolean = true) {
        val map = HashMap<String, String>()
        map["brandId"] = brandId
        map["bizType"] = bizType
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun success() {
                super.success()
                notifyReceivers(NOTIFY_ADD_APPLY_JOIN)
                mvpView.brandApplySuccess()
            }
        })
    }
}
