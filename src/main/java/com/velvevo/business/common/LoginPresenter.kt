/*
 * Logs a user in against a server endpoint, saves the credentials and account fields it returns to
 * shared preferences, and reports the outcome to a LoginView. silentLogin reads the code, login
 * type, id and phone saved by an earlier successful login and replays login with loginType "3".
 * highProfileLogin checks the typed input and then calls login. login writes everything back on
 * success, notifies the view, and can rerun a deferred request after a 4002 re-login. The
 * remaining methods post simple requests and report success through the view or a caller-supplied
 * callback.
 */
package com.velvevo.business.common

import com.velvevo.http.IS_LOGGING_IN
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.getSharedPreInt
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.gotoLoginActivity
import com.velvevo.pub.util.putSharedPreBoolean
import com.velvevo.pub.util.putSharedPreInt
import com.velvevo.pub.util.putSharedPreString
import com.velvevo.pub.util.showToast
import org.json.JSONObject

class LoginPresenter : BasePresenter<LoginView>() {

    //闪屏页登录
    fun silentLogin(url: String, is4002Error: Boolean = false, request4002: (() -> Unit) = {}) {
        // The code is the md5RandomCode saved by login on success. Only whether it is empty is
        // logged, because a non-empty value is masked as "***".
        val code = getSharedPreString(SP_USER_CODE, "")
        LogUtil_d(javaClass.simpleName,"code=${if (code.isEmpty()) "" else "***"}")

        val type = getSharedPreInt(SP_LOGIN_TYPE, 0)
        LogUtil_d(javaClass.simpleName,"type=$type")

        val id = getSharedPreString("sp_user_id", "")
        LogUtil_d(javaClass.simpleName,"id=$id")

        val phone = getSharedPreString(SP_USER_PHONE, "")
        LogUtil_d(javaClass.simpleName,"phone=$phone")

        // A saved code plus either an id or a phone is required. Type 1 replays with the id and
        // type 2 with the phone. Any other type, such as the default 0, sends no request and calls
        // no view callback.
        if (code.isNotEmpty() && (id.isNotEmpty() || phone.isNotEmpty())) {
            if (type == 1) {
                // The saved code travels in the password field, and flag is false.
                login(url, id, code, "3", false, is4002Error, request4002)
            } else if (type == 2) {
                login(url, phone, code, "3", false, is4002Error, request4002)
            }
        } else {
            // The login flag is cleared before the view is told, so a later attempt is not
            // blocked.
            IS_LOGGING_IN = false
            mvpView.silentLoginFail()
        }
    }

    //账号密码登录
    fun highProfileLogin(url: String, user: String, pwd: String, type: String, flag: Boolean = false) {
        // The user name is checked before the password. Either check fails with a toast and sends
        // no request.
        if (user.isEmpty()) {
            showToast("请输入账号/用户名！")
            return
        }

        if (pwd.isEmpty()) {
            showToast("请输入密码！")
            return
        }

        login(url, user, pwd, type, flag)
    }

    /**
     * Posts the login with loginChannel fixed to "2". When is4002Error is true, the stored store
     * id is also sent as subCustomerId. If no store id is saved, that value is "".
     */
    fun login(url: String, user: String, pwd: String, type: String, flag: Boolean = false, is4002Error: Boolean = false
                      , request4002: (() -> Unit) = {}) {
        val params = HashMap<String, String>()
        params["loginId"] = user
        params["password"] = pwd
        params["loginType"] = type
        params["loginChannel"] = "2"
        if (is4002Error) {
            params["subCustomerId"] = getSharedPreString("sp_store_id", "")
        }

        // The first argument works out to is4002Error || flag, so a 4002 re-login always passes
        // true.
        PUBLIC_NETWORK_MANAGER.post(this, url, params, object : NetworkCallbackImpl(if(is4002Error) is4002Error else flag, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // For a silent login, pwd holds the saved code, so that code is what gets stored
                // here.
                putSharedPreString("sp_user_pwd", pwd)
                // Types "" and "1" write the user into both the id key and the phone key and store
                // login type 1. Type "2" does the same with login type 2. Type "3" from
                // silentLogin matches neither branch, so the saved type, id and phone stay as they
                // were.
                when (type) {
                    "", "1" -> {
                        putSharedPreString("sp_user_id", user)
                        putSharedPreString(SP_USER_PHONE, user)
                        putSharedPreInt(SP_LOGIN_TYPE, 1)
                    }
                    "2" -> {
                        putSharedPreString(SP_USER_PHONE, user)
                        putSharedPreString("sp_user_id", user)
                        putSharedPreInt(SP_LOGIN_TYPE, 2)
                    }
                }

                val md5RandomCode = result.optString("md5RandomCode")
                putSharedPreString(SP_USER_CODE, md5RandomCode)
                val admin = result.optString(SP_LOGIN_PROVIDER_ADMIN)
                putSharedPreString(SP_LOGIN_PROVIDER_ADMIN, admin)
                putSharedPreString(SP_JSSESSION_ID, result.optString(SP_JSSESSION_ID))
                // isNull is true both for a missing key and for a JSON null. Either case stores a
                // single space instead of "".
                val imId = if(result.isNull("imId")) " " else result.optString("imId")
                putSharedPreString(SP_ACCOUNT_USER_ID, imId)
                val userId = if(result.isNull(SP_ACCOUNT_TOTAL_USER_ID)) " " else result.optString(SP_ACCOUNT_TOTAL_USER_ID)
                putSharedPreString(SP_ACCOUNT_TOTAL_USER_ID, userId)
                val imCompany = if(result.isNull(SP_ACCOUNT_COMPANY)) " " else result.optString(SP_ACCOUNT_COMPANY)
                putSharedPreString(SP_ACCOUNT_COMPANY, imCompany)
                val imName = if(result.isNull(SP_ACCOUNT_NAME)) " " else result.optString(SP_ACCOUNT_NAME)
                putSharedPreString(SP_ACCOUNT_NAME, imName)
                val imMobilePhone = if(result.isNull(SP_ACCOUNT_PHONE)) " " else result.optString(SP_ACCOUNT_PHONE)
                putSharedPreString(SP_ACCOUNT_PHONE, imMobilePhone)
                //保存平台商id
                val subCustomerId = if(result.isNull(SP_ACCOUNT_SUB_ID)) " " else result.optString(SP_ACCOUNT_SUB_ID)
                putSharedPreString(SP_ACCOUNT_SUB_ID, subCustomerId)

                // The flag is written only when the field is present. "0" gives true, any other
                // value gives false, and a missing field keeps the previous value.
                if(!result.isNull(SP_IS_SHOW_ORIGINAL_PRICE)){
                    val status = "0" == result.optString(SP_IS_SHOW_ORIGINAL_PRICE)   //0:显示 1:隐藏
                    putSharedPreBoolean(SP_IS_SHOW_ORIGINAL_PRICE, status)
                }



                val storeName = result.optString("subCustomerName") //店铺名称
                val storeId = result.optString("subCustomerId")
                // The view is notified before the store count is saved and before any deferred
                // request runs.
                mvpView.loginSuccess(storeName, storeId, result.toString())

                val size = result.optInt("size")  //店铺信息
                // optInt returns 0 for a missing field, so a zero or missing size leaves the
                // previous sp_store_num untouched.
                if (0 != size) {
                    putSharedPreInt("sp_store_num", size)
                }

                // request4002 defaults to a no-op, so this only matters for callers that pass a
                // request to rerun.
                if (is4002Error) { //登录成功后继续执行原请求
                    request4002.invoke()
                }
            }

            // Server-reported errors always go to silentLoginFail, even for a manual login. A 4002
            // re-login also sends the user to the login screen.
            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                dismiss()
                showToast(errorMsg)
                IS_LOGGING_IN = false
                if(is4002Error)  gotoLoginActivity(activity)
                mvpView.silentLoginFail()
            }

            // Transport failures report loginFail instead. The login flag is still cleared, and a
            // 4002 re-login still goes to the login screen.
            override fun fail(throwable: Throwable?) {
                super.fail(throwable)
                IS_LOGGING_IN = false
                if(is4002Error)  gotoLoginActivity(activity)
                mvpView.loginFail()
            }
        })
    }

    /**
     * Requests a message code for loginId. Errors are only toasted, and the view hears only about
     * success.
     */
    fun getMsgCode(url: String, loginId: String) {
        val params = HashMap<String, String>()
        params["loginId"] = loginId

        PUBLIC_NETWORK_MANAGER.post(this, url, params, object : NetworkCallbackImpl(true, activity) {
            override fun success() {
                super.success()
                mvpView.getMsgCodeSuccess()
            }

            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                dismiss()
                showToast(errorMsg)
            }
        })
    }
    //注销account帐号
    fun loginCancel(url: String, loginId: String, password: String, success: () -> Unit){
        val param = HashMap<String,String>()
        param["loginId"] = loginId
        param["password"] = password

        PUBLIC_NETWORK_MANAGER.post(this, url, param, object : NetworkCallbackImpl(true, activity) {
            override fun success() {
                super.success()
                success.invoke()
            }

            override fun successAny(result: JSONObject) {
                super.successAny(result)
                success.invoke()
            }

        })
    }
    //注销account原因
    fun loginCancelReason(url: String, reason: String, success: () -> Unit){
        val param = HashMap<String,String>()
        param["reason"] = reason

        PUBLIC_NETWORK_MANAGER.post(this, url, param, object : NetworkCallbackImpl(true, activity) {
            override fun success() {
                super.success()
                success.invoke()
            }

            override fun successAny(result: JSONObject) {
                super.successAny(result)
                success.invoke()
            }

        })
    }
}
