/*
 * Sends each user-center request through PUBLIC_NETWORK_MANAGER with an anonymous
 * NetworkCallbackImpl built from a dialog flag and the activity, then passes the parsed result to
 * mvpView. Each success override calls super first. It then turns the JSON reply into beans with
 * generateEntity or generateList and a Gson TypeToken. The two detail queries share the same
 * paging and date-range fields, and they are the only requests that report failure to the view.
 * loadFlipperTransport hands its list to a lambda instead of the view.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.generateList
import com.velvevo.pub.util.showToast
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class UserCenterPresenter : BasePresenter<UserCenterView>() {
    /**
     * 加载用户信息
     */
    fun loadUserMsg(url: String, isShowDialog: Boolean = true) {
        // Passing null params sends no form fields, and the whole reply object is parsed as
        // UserMsgBean.
        PUBLIC_NETWORK_MANAGER.post(this, url, null, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                mvpView.loadUserMsgSuccess(generateEntity<UserMsgBean>(
                        result.toString(), object : TypeToken<UserMsgBean>() {}.type))
            }


        })
    }


    /**
     * 积分明细
     */
    fun
    pointDetail(url: String, page: Int = 1, pageSize: Int = 20, begDate: String, endDate: String, isShowDialog: Boolean = true) {
        val map = HashMap<String, String>()
        map.put("pageIndex", page.toString())
        map.put("pageSize", pageSize.toString())
        // Both dates are widened to whole days, so end days are included: begDate D becomes "D
        // 00:00:00" and endDate E becomes "E 23:59:59".
        map.put("begDate", "$begDate 00:00:00")
        map.put("endDate", "$endDate 23:59:59")
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {

            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.pointDetailFail()
            }

            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // The total is a top-level field of the same reply that holds the page, and
                // optString gives an empty string when it is absent.
                val pointsTotalAmount = result.optString("pointsTotalAmount")
                val generateEntity = generateEntity<PageDataBean<PointBean>>(result.toString(), object : TypeToken<PageDataBean<PointBean>>() {}.type)
                mvpView.pointDetailSuccess(generateEntity, pointsTotalAmount)
            }

        })
    }


    /**
     * 账户余额明细
     */
    fun
    /**
     * Uses the same paging and date-range parameters as pointDetail.
     */
    accountDetail(url: String, page: Int = 1, pageSize: Int = 20, begDate: String, endDate: String, isShowDialog: Boolean = true) {
        val map = HashMap<String, String>()
        map.put("pageIndex", page.toString())
        map.put("pageSize", pageSize.toString())
        map.put("begDate", "$begDate 00:00:00")
        map.put("endDate", "$endDate 23:59:59")
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(isShowDialog, activity) {

            override fun fail(t: Throwable?) {
                super.fail(t)
                mvpView.accountDetailFail()
            }

            override fun successAny(result: JSONObject) {
                super.successAny(result)
                var balance = result.optString("balance")
                var availableBalance = result.optString("availableBalance")
                // Unlike pointDetail, the page is parsed from the nested detailInfo object, while
                // both balances are read from the top level.
                val generateEntity = generateEntity<PageDataBean<AccountBean>>(result.optJSONObject("detailInfo").toString(), object : TypeToken<PageDataBean<AccountBean>>() {}.type)
                mvpView.accountDetailSuccess(generateEntity, balance, availableBalance)
            }

        })
    }

    /**
     * 查询基本信息
     */
    fun
    userInfo(url: String) {
        val map = HashMap<String, String>()
        // Sends an empty map rather than null, and the loading dialog is always on.
        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(true, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                mvpView.userInfoSuccess(generateEntity(
                        result.toString(), object : TypeToken<UserInfo>() {}.type))
            }

        })
    }

    /**
     * 修改/设置密码
     */
    fun
    modifyPwd(url: String, oldPwd: String, newPwd: String, confirmPwd: String) {
        // These checks run before any request: an empty field or a mismatch only shows a toast and
        // returns without posting.
        if (oldPwd.isEmpty() || newPwd.isEmpty() || confirmPwd.isEmpty()) {
            showToast("密码不能为空！")
            return
        }

        // The comparison is case-sensitive, so only an exact match passes.
        if (!newPwd.equals(confirmPwd)) {
            showToast("两次密码输入不一致！")
            return
        }


        val map = HashMap<String, String>()
        map.put("oldPassword", oldPwd)
        map.put("newPassword", newPwd)
        map.put("confirmPassword", confirmPwd)

        PUBLIC_NETWORK_MANAGER.post(this, url, map, object : NetworkCallbackImpl(true, activity) {

            // Overrides success() rather than successAny because no reply data is needed, and the
            // view only gets a bare notice.
            override fun success() {
                super.success()
                mvpView.modifyPwdSuccess()
            }

        })
    }


    /**
     * 加载用户订单数量
     */
    fun
    /**
     * Has the same request shape and UserMsgBean parsing as loadUserMsg, but the dialog is off by
     * default and the result goes to loadOrderCountSuccess.
     */
    loadUserOrderCount(url: String, isShowDialog: Boolean = false) {

        PUBLIC_NETWORK_MANAGER.post(this, url, null, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                mvpView.loadOrderCountSuccess(generateEntity<UserMsgBean>(
                        result.toString(), object : TypeToken<UserMsgBean>() {}.type))
            }


        })
    }


    /**
     * 轮播提货信息
     */
    fun
    /**
     * The result reaches the caller's lambda, not the view, and no fail override exists, so the
     * lambda is not called on failure.
     */
    loadFlipperTransport(url: String, isShowDialog: Boolean = false, success: (List<FlipperTransportBean>) -> Unit) {

        PUBLIC_NETWORK_MANAGER.post(this, url, null, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // Only the deliveryInfoList array of the reply is parsed into the list.
                val optJSONArray = result.optJSONArray("deliveryInfoList")
                success(generateList(optJSONArray.toString(), object : TypeToken<List<FlipperTransportBean>>() {}.type))
            }


        })
    }

}
