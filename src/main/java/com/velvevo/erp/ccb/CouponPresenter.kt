/*
 * Sends coupon-related POST requests through PUBLIC_NETWORK_MANAGER and turns their JSON replies
 * into coupon beans. Each method builds a string-to-string parameter map and posts it with an
 * anonymous NetworkCallbackImpl. The overridden success hook calls its super method first, then
 * parses the reply with a Gson TypeToken. Results from both list calls, the info call, the detail
 * call and the selection call go to the attached CouponView through mvpView. The gain, category,
 * member and selection-list calls hand their results to a lambda supplied by the caller. The view
 * or lambda is reached only after the reply arrives, and only for the reply shapes each hook
 * checks.
 */
package com.velvevo.erp.ccb

import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.generateList
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

class CouponPresenter : BasePresenter<CouponView>() {

    /**
     * 优惠券列表
     * @param useStatus 使用状态
     */
    fun couponList(url: String, useStatus: String, pageSize: Int = Int.MAX_VALUE, isShowDialog: Boolean = true) {
        // With the Int.MAX_VALUE default, pageSize is sent as "2147483647", so the request asks
        // for every coupon in one page.
        val map = HashMap<String, String>()
        map["pageSize"] = pageSize.toString()  //每页条数
        map["useStatus"] = useStatus    //使用状态
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successArray(result: JSONArray) {
                super.successArray(result)
                // The anonymous TypeToken subclass keeps the element type List<CouponBean> at
                // runtime, which Gson needs because generics are erased; the whole JSON array is
                // parsed as that list.
                val type = object : TypeToken<List<CouponBean>>() {}.type
                mvpView.couponListSuccess(generateEntity(result.toString(), type))
            }
        })
    }

    /**
     * 优惠券列表
     * @param useStatus 使用状态
     */
    fun couponMemberList(url: String, useStatus: String, pageSize: Int = Int.MAX_VALUE, isShowDialog: Boolean = true) {
        val map = HashMap<String, String>()
        map["pageIndex"] = pageSize.toString()  //页码
        map["useStatus"] = useStatus    //使用状态
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successArray(result: JSONArray) {
                super.successArray(result)
                // Same array parsing as couponList, but each element is read as a MemberCoupon.
                val type = object : TypeToken<List<MemberCoupon>>() {}.type
                mvpView.couponMemberListSuccess(generateEntity(result.toString(), type))
            }
        })
    }

    /**
     * 优惠券信息查询
     */
    fun couponInfo(url: String, isShowDialog: Boolean = false) {
        // No parameters are sent here (null map), unlike memberCoupon, which posts an empty map.
        PUBLIC_NETWORK_MANAGER.post(this, url, null, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // If couponTotalCount is missing or JSON null, the view is never told, so a caller
                // waiting on couponInfoSuccess gets no call; a numeric count such as 3 is passed
                // on as the string "3".
                if (!result.isNull("couponTotalCount")) {
                    val couponTotalCount = result.getString("couponTotalCount")
                    mvpView.couponInfoSuccess(couponTotalCount)
                }
            }
        })
    }

    //领取优惠券
    fun couponGain(url: String, couponId: String = "", isShowDialog: Boolean = true, recycler: VelveVoRecyclerView? = null, success: () -> Unit = {}) {
        val map = HashMap<String, String>()
        map["couponId"] = couponId  //优惠券的id

        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity, recycler) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // success is wired into both the JSON-object reply hook and the plain success
                // hook, so the caller's lambda runs whichever of the two the callback reports.
                success.invoke()
            }

            override fun success() {
                super.success()
                success.invoke()
            }
        })
    }

    //采购信息--查询品类标识
    fun couponGetPro(url: String, productGroupId: String = "", isShowDialog: Boolean = true, recycler: VelveVoRecyclerView? = null, success: (MutableList<CouponProBean>) -> Unit = {}) {
        val map = HashMap<String, String>()
        map["productGroupId"] = productGroupId  //品类的id

        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity, recycler) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<List<CouponProBean>>() {}.type
                // The lambda runs only when the reply has a non-null list field; otherwise the
                // caller receives no result at all.
                if (!result.isNull("list")) {
                    val list = result.optJSONArray("list")
                    success.invoke(generateList(list.toString(), type))
                }
            }
        })
    }

    /**
     * 订单可用优惠券信息查询
     */
    fun memberCoupon(url: String, isShowDialog: Boolean = false, success: (MutableList<MemberCoupon>) -> Unit) {
        val map = HashMap<String, String>()
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successArray(result: JSONArray) {
                super.successArray(result)
                val type = object : TypeToken<List<MemberCoupon>>() {}.type
                success.invoke(generateList(result.toString(), type))
            }
        })
    }

    /**
     * The defaults ask for the first page of 20 items; page is sent under the pageIndex key.
     */
    fun couponDetail(url: String, page: Int = 1, pageSize: Int = 20, status: String, isShowDialog: Boolean = true) {
        val map = HashMap<String, String>()
        map["pageIndex"] = page.toString()
        map["pageSize"] = pageSize.toString()
        map["status"] = status

        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // The whole reply object, not a nested field, is parsed as one PageDataBean of
                // CouponBean items.
                val type = object : TypeToken<PageDataBean<CouponBean>>() {}.type
                mvpView.couponDetailSuccess(generateEntity(result.toString(), type))
            }
        })
    }

    /**
     * 客户订单选择优惠券
     */
    fun selectCoupon(url: String, orderId: String, couponIdList: MutableList<String>) {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        // Builds a comma-separated id string: for ["7", "9"], the loop appends 7, then a comma
        // (index 0 is not lastIndex 1), then 9, giving "7,9".
        var ids = ""
        couponIdList.forEachIndexed { index, s ->
            ids += s
            if (index != couponIdList.lastIndex) {
                ids += ","
            }

        }
        // An empty list leaves ids empty, so "0" is sent instead of an empty couponIds value.
        map["couponIds"] = if (ids.isNotEmpty()) ids else "0"

        // The dialog flag is fixed to true here rather than passed in by the caller.
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(true, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                mvpView.selectCouponSuccess()
            }

            // Overriding the error hook lets the view react to a rejected selection through
            // selectCouponFailure, after the base handling has run.
            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                super.successError(result, errorMsg, status)
                mvpView.selectCouponFailure()
            }
        })
    }

    /**
     * 客户采购信息优惠券查询
     */
    fun couponSelectList(url: String, ids: String, couponIds: String, pageSize: Int = Int.MAX_VALUE, isShowDialog: Boolean = true, success: (MutableList<CouponBean>, String) -> Unit) {
        val map = HashMap<String, String>()
        map["pageSize"] = pageSize.toString()  //每页条数
        map["ids"] = ids
        map["couponIds"] = couponIds

        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<List<CouponBean>>() {}.type
                // Nothing is delivered when couponList is missing or null; when it is present,
                // getString also requires totalCouponDiscountAmount, since org.json throws
                // JSONException for a missing key.
                if (!result.isNull("couponList")) {
                    val couponList = result.getJSONArray("couponList")
                    val totalCouponDiscountAmount = result.getString("totalCouponDiscountAmount")
                    success.invoke(generateEntity(couponList.toString(), type), totalCouponDiscountAmount)
                }
            }
        })
    }
}
