/*
 * Interprets server JSON responses and request failures, routing each result to success, array,
 * object or error hooks that subclasses override. parseResponse reads the status field. Zero
 * dispatches by the shape of data, 4003 restarts the app at the splash screen, and 4002 queues the
 * request and starts a silent re-login. That re-login is shared through package-level flags, and
 * the queued requests are posted again once it succeeds. fail inspects connectivity to pick a
 * hint, shown as a dialog when an activity is attached or as a toast otherwise, while before and
 * after show and hide an optional loading dialog.
 */
package com.velvevo.http

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.os.Handler
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.business.common.LoginPresenter
import com.velvevo.business.common.LoginView
import com.velvevo.pub.NetworkCallback
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_APPLICATION
import com.velvevo.pub.util.PUBLIC_IS_LOG
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.PUBLIC_SESSION_ID
import com.velvevo.pub.util.clearAllActivity
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.createNetworkDialog
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.SplashActivity
import com.erp.ccb.base.PUBLIC_RECORD_APP_TIME
import com.erp.ccb.base.isBackground
import com.erp.ccb.util.createHintDialog
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Implements the login view so the shared login presenter can attach to this callback during a
 * silent re-login.
 */
abstract class NetworkCallbackImpl : NetworkCallback, LoginView {

    val activity: Activity?
    val recycler: VelveVoRecyclerView?
    private val loginPresenter: LoginPresenter
    /**
     * Created only when an activity is given and isShowDialog is true; when null, before, after
     * and dismiss do nothing.
     */
    private var dialog: Dialog? = null
    /**
     * True while a failure hint dialog from this instance is open; it blocks a second hint until
     * the dialog's dismiss listener clears it.
     */
    private var isShowFailureHint: Boolean = false

    constructor() : this(true, null, null)

    constructor(
        isShowDialog: Boolean = true,
        activity: Activity? = null,
        recycler: VelveVoRecyclerView? = null
    ) : super() {
        this.activity = activity
        this.recycler = recycler
        loginPresenter = LoginPresenter()

        if (this.activity != null && isShowDialog) {
            dialog = this.activity.createNetworkDialog()
        }
    }

    override fun parseResponse(
        result: String?,
        responseHeaders: Map<String, List<String>>,
        file: Any?,
        url: String,
        params: Any?,
        callback: NetworkCallback?,
        cache: Int
    ) {
        // Any exception here, including unparseable result text, only closes the loading dialog
        // and is printed when logging is on; no hook runs.
        try {
            val jsonObject = JSONObject(result)
            //data为JSONObject类型
            val jsonObjectData = jsonObject.optJSONObject("data")
            //data为JSONArray类型
            val jsonArray = jsonObject.optJSONArray("data")
            // optInt yields 0 when status is missing or not numeric, so such a body takes the
            // success path.
            val status = jsonObject.optInt("status")
            if (status == 0) {
                // At most one of jsonArray and jsonObjectData is non-null, since data is either an
                // array or an object.
                if (jsonArray != null) {
                    successArray(jsonArray)
                } else {
                    // A jsessionid inside the data object is stored in cookie form, for example
                    // abc becomes JSESSIONID=abc; an empty id leaves the stored value unchanged.
                    if (jsonObjectData != null && !jsonObjectData.isNull("jsessionid")) {
                        val sessionID = jsonObjectData.optString("jsessionid")
                        if (sessionID.isNotEmpty()) PUBLIC_SESSION_ID = "JSESSIONID=$sessionID"
                    }
                    if (jsonObjectData == null) {
                        success()
                    } else if (jsonObjectData.length() == 1 && jsonObjectData.optJSONArray("list") != null) {
                        successArray(jsonObjectData.optJSONArray("list"))
                    } else {
                        successAny(jsonObjectData)
                    }
                }
            } else {
                var message: String
                // Falls back to a generic status error text when message is absent or JSON null.
                if (!jsonObject.isNull("message")) {
                    message = jsonObject.getString("message")
                } else {
                    message = "状态异常!"
                }

                // Returns before successError, so no message is shown; NEW_TASK is needed because
                // the start uses the application context rather than an activity.
                if (status == 4003) {
                    clearAllActivity()

                    PUBLIC_RECORD_APP_TIME.leaveApp()
                    val intentSplash = Intent(PUBLIC_APPLICATION, SplashActivity::class.java)
                    intentSplash.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    PUBLIC_APPLICATION.startActivity(intentSplash)

                    return
                }

                if (status == 4002) {
                    // The request is queued before successError, which starts or joins the silent
                    // re-login that replays this queue.
                    mRequestRecord4002List.add(RequestRecord(url, params as Map<String, Any>?, callback))
                }

                successError(jsonObjectData, message, status)
            }
        } catch (e: Exception) {
            dismiss()
            if (PUBLIC_IS_LOG) e.printStackTrace()
        }

    }

    override fun before() {
        dialog?.show()
    }

    override fun after() {
        dialog?.dismiss()
    }

    /**
     * Closes the loading dialog and ends the list's loading state, then shows nothing while the
     * app is in the background.
     */
    override fun fail(throwable: Throwable?) {
        dismiss()
        try {
            recycler?.failure(false)
        } catch (ignore: Exception) {
        }

        if (isBackground) return
        val manager = PUBLIC_APPLICATION.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // From API 23 the hint comes from the active network's capabilities; older devices fall
        // back to the NetworkInfo state.
        if (Build.VERSION.SDK_INT >= 23) {
            val network = manager.activeNetwork

            if (network != null) {
                val networkCapabilities = manager.getNetworkCapabilities(network)
                if (networkCapabilities != null) {
                    LogUtil_d("NetworkCallbackImpl", networkCapabilities.toString())

                    // A network without the internet capability produces no hint.
                    if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        // The congestion and suspension flags are checked only on API 28 and up.
                        if (Build.VERSION.SDK_INT < 28 || (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED))) {
                            // Not validated means the network was not confirmed to reach the
                            // internet; when validated, only a SocketTimeoutException yields a
                            // hint and other errors stay silent.
                            if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                                showFailureHint("网络不能上网，请连接可以上网的网络！")
                            } else {
                                if (throwable != null) {
                                    if (throwable is SocketTimeoutException) {
                                        showFailureHint("未收到服务响应，原因可能如下：\n" +
                                                "\n" +
                                                "1、网络缓慢，请连接流畅的网络；\n" +
                                                "2、服务异常，请稍后重试。")
                                    }
                                }
                            }
                        } else {
                            showFailureHint("网络拥堵，请稍后重试或连接流畅的网络！")
                        }
                    }
                } else {
                    showFailureHint("网络不能上网，请连接可以上网的网络！")
                }
            } else {
                showFailureHint("未连接网络，请先连接网络！")
            }
        } else {
            val networkInfo = manager.activeNetworkInfo
            if (networkInfo != null) {
                if (networkInfo.state != null) {
                    when (networkInfo.state) {
                        NetworkInfo.State.CONNECTING -> {
                            showFailureHint("网络连接中，请在确认网络连接成功后重新进入！")
                        }
                        NetworkInfo.State.CONNECTED -> {
                            // On a connected network, UnknownHostException and
                            // SocketTimeoutException each get a hint; other throwables and a null
                            // throwable get none.
                            if (throwable != null) {
                                if (throwable is UnknownHostException) {
                                    showFailureHint("网络不能上网，请连接可以上网的网络！")
                                } else if (throwable is SocketTimeoutException) {
                                    showFailureHint(
                                        "未收到服务响应，原因可能如下：\n" +
                                                "\n" +
                                                "1、网络缓慢，请连接流畅的网络；\n" +
                                                "2、网络不能上网，请连接可以上网的网络；\n" +
                                                "3、服务异常，请稍后重试。"
                                    )
                                }
                            }
                        }
                        NetworkInfo.State.SUSPENDED -> {
                            showFailureHint("网络拥堵，请稍后重试或连接流畅的网络！")
                        }
                        NetworkInfo.State.DISCONNECTED, NetworkInfo.State.DISCONNECTING -> {
                            showFailureHint("网络断开，请重新连接网络！")
                        }
                        NetworkInfo.State.UNKNOWN -> {
                            showFailureHint("网络不能上网，请连接可以上网的网络！")
                        }
                    }
                }
            } else {
                showFailureHint("未连接网络，请先连接网络！")
            }
        }
    }

    /**
     * The default handlers only close the loading dialog; subclasses override them to consume the
     * data.
     */
    override fun success() {
        dismiss()
    }

    @Throws(JSONException::class)
    override fun successAny(data: JSONObject) {
        dismiss()
    }

    @Throws(JSONException::class)
    override fun successArray(jsonArray: JSONArray) {
        dismiss()
    }

    /**
     * Shared error path: it ends loading, then either starts the re-login for 4002 or shows the
     * server message.
     */
    override fun successError(data: JSONObject?, message: String, status: Int) {
        dismiss()

        try {
            recycler?.failure(false)
        } catch (ignore: Exception) {
        }

        if (status == 4002) {
            handle4002Error()
        } else {
            if (activity != null) {
                activity.createMsgDialog("温馨提示", message, false)
            } else {
                message.showToast()
            }
        }
    }

    override fun dismiss() {
        dialog?.dismiss()
    }

    /**
     * The flags are shared by all callbacks, so only the first 4002 starts a silent login. Later
     * 4002s that arrive before the login completes just stay queued. Those that arrive after it,
     * within the 10 second window, are replayed at once.
     */
    protected fun handle4002Error() {
        if (!IS_LOGGING_IN) {
            IS_LOGGING_IN = true
            loginPresenter.attachView(this, activity)

            loginPresenter.silentLogin("https://api.example/user/login/", true
            ) {
                // Login is marked done before replaying, so 4002 responses to the replayed
                // requests are resent directly instead of starting another login.
                IS_LOGGED_IN = true
                sendAgain4002Error()

                // reset the login state 10 seconds after a silent re-login
                Handler().postDelayed( {
                    // After this reset, the next 4002 starts a fresh silent login.
                    IS_LOGGING_IN = false
                    IS_LOGGED_IN = false
                    LogUtil_d("IS_ERROR", "IS_ERROR")
                }, 10000)
            }
        } else {
            if (IS_LOGGED_IN) {
                sendAgain4002Error()
            }
        }
    }

    /**
     * Posts every queued request again, passing this instance along with each record's own
     * callback, then empties the queue so each record is replayed once.
     */
    private fun sendAgain4002Error() {
        for (record in mRequestRecord4002List) {
            PUBLIC_NETWORK_MANAGER.post(this, record.url, record.params, record.callback)
        }

        mRequestRecord4002List.clear()
    }

    /**
     * With an activity, at most one hint dialog per instance is open at a time and later hints are
     * dropped; without one, every hint becomes a toast.
     */
    private fun showFailureHint(hint: String) {
        if (activity != null) {
            if (!isShowFailureHint) {
                isShowFailureHint = true
                createHintDialog(activity, null, hint, DialogInterface.OnDismissListener { isShowFailureHint = false })
            }
        } else {
            hint.showToast()
        }
    }

}
