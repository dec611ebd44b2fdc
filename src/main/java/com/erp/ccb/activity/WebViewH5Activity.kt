/*
 * Hosts an H5 page in a WebView that talks to native code through a JavaScript bridge and a
 * recharge presenter. onCreate attaches this activity to the presenter, sets up the WebView and
 * loads the URL from the intent with stored user values added as query parameters, then installs
 * the clients. The clients send mailto, geo and tel links to system apps, and tel links wait for
 * the CALL_PHONE permission. Back presses walk the page history first, and a recharge notification
 * that reaches receive calls rechargeSuccess() in the page.
 */
package com.erp.ccb.activity

import android.Manifest
import android.annotation.TargetApi
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.velvevo.erp.ccb.RechargePresenter
import com.velvevo.erp.ccb.RechargeView
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.showToast
import com.velvevo.pub.util.getActivitySize
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.getSharedPreString
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_webview_html.*

class WebViewH5Activity : BaseActivity(),RechargeView{


    // The same instance is passed to the JSInterface bridge in initWeb, after initData has
    // attached this activity as its view.
    private val rechargePresenter= RechargePresenter()

    // Holds the page address from the launching intent before query parameters are added; only
    // this part is written to the log.
    private var webviewUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview_html)

        // initData runs first so the presenter already has its view when initWeb creates the
        // bridge object and loads the page.
        initData()
        initWeb()
        initListeners()
    }


    //加载Webview 网页
    private fun initWeb(){
        val setting = webview.settings
        webview.scrollBarStyle =  View.SCROLLBARS_INSIDE_OVERLAY
        setting.setSupportZoom(false)   //设置缩放
        setting.javaScriptEnabled = true//支持js
        setting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN //自适应屏幕
        setting.allowFileAccess = true  //允许访问文件
        setting.setBuiltInZoomControls(true)    //设置显示缩放按钮
        setting.useWideViewPort = false
        setting.setSupportMultipleWindows(true)  //多窗口
        setting.cacheMode = WebSettings.LOAD_NO_CACHE   //关闭webview缓存
        setting.setAppCacheEnabled(true)
        setting.domStorageEnabled = true
        setting.databaseEnabled = true
        // Page scripts reach the bridge as window.myAndroid; it is registered before loadUrl so
        // the first page load can see it.
        webview.addJavascriptInterface(JSInterface(this, rechargePresenter, webview), "myAndroid")
        // Throws if the launcher put no URL under this key; gotoWebviewActivity uses the same key.
        webviewUrl = intent.getStringExtra("BUNDLE_EVENT_WEB_VIEW_URL")!!

        // Each missing preference falls back to an empty string, so its parameter is still sent,
        // just empty.
        val userId = getSharedPreString("userId", "")   //会员编号
        val subCustomerId = getSharedPreString("subCustomerId", "")  //子用户编号
        val userLoginId = getSharedPreString("sp_user_id", "")// 帐号id
        val passWord = getSharedPreString("sp_user_code", "") // 密码

        // The parameters begin with '?', so the intent URL is expected to have no query of its
        // own; for example, userId 7 and no sub-user give
        // page?userId=7&subCustomerId=&loginType=3&loginChannel=2&loginId=...&password=...
        webview.loadUrl(webviewUrl
                    + "?userId=" + userId +
                    "&subCustomerId=" + subCustomerId +
                    "&loginType=" + 3 +
                    "&loginChannel=" + 2 +
                    "&loginId=" + userLoginId +
                    "&password=" + passWord)

        // 只记录地址部分，查询参数里带有登录凭据
        LogUtil_d("url", "==========url" + webview.url?.substringBefore('?'))

    }

    //绑定充值 presenter
    private fun initData(){
        rechargePresenter.attachView(this)
    }

    private fun initListeners(){

        /**
         * 设置WebViewClient
         */
        webview.webViewClient = object : WebViewClient(){
            // From API 24 this overload is called. mailto, geo and tel URLs fall through to super,
            // whose base implementation forwards them to the string overload below, and that
            // overload opens them. Other URLs are loaded here, and the string overload then skips
            // its own load.
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (request.url.toString()!!.startsWith("mailto:")
                        || request.url.toString()!!.startsWith("geo:")
                        || request.url.toString()!!.startsWith("tel:")) {
                } else {
                    view.loadUrl(request.url.toString())
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            // Returns true for every URL, so the WebView never navigates by itself; below API 24
            // ordinary URLs are loaded here instead.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // mailto、geo、tel 链接交给系统应用打开
                if (url!!.startsWith("mailto:") || url.startsWith("geo:")
                        || url.startsWith("tel:")) {
                    // Exceptions, such as no app being able to handle the intent, are dropped, and
                    // the link still counts as handled.
                    try {
                        var intent: Intent? = null
                        if (url.startsWith("tel:")) {
                            var uri = Uri.parse(url)
                            intent = Intent(Intent.ACTION_DIAL, uri)
                        } else {
                            var uri = Uri.parse(url)
                            intent = Intent(Intent.ACTION_VIEW, uri)
                        }

                        val finalIntent = intent
                        // Non-tel links start at once; a dial intent starts only after
                        // checkPermission reports CALL_PHONE granted, and a denial shows a toast.
                        if (!url.startsWith("tel:")) startActivity(finalIntent)
                        else checkPermission(this@WebViewH5Activity, arrayOf(Manifest.permission.CALL_PHONE), object : PermissionCallback(){
                            override fun onGranted() {
                                super.onGranted()
                                startActivity(finalIntent)
                            }

                            override fun onDenied(result: Int) {
                                super.onDenied(result)
                                showToast("未授予拨打电话权限")
                            }
                        })
                    } catch (e: Exception) {
                    }
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    view?.loadUrl(url)
                }
                return true
            }
        }

        /**
         * 设置WebChromeClient
         */
        webview.webChromeClient = object : WebChromeClient(){

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }
        }

    }

    override fun clickBack() {
        // Back first steps through the page history and leaves the activity only when no history
        // is left.
        if(webview.canGoBack()){
            webview.goBack()
        }else{
            val activitySize = getActivitySize()
            Log.d(javaClass.simpleName, "ActivitySize=" + activitySize)
            // When getActivitySize reports this as the only activity, MainActivity is started
            // before the base back handling runs.
            if(activitySize == 1){
                startActivity(Intent(this,MainActivity::class.java))
            }
            super.clickBack()
        }
    }

    override fun receive(type: String, list: List<String>?, str: String, index: Int, any: Any?) {
        super.receive(type, list, str, index, any)
        // Only NOTIFY_RECHARGE_JD_PAY is handled here: it calls the page's global
        // rechargeSuccess() function through a javascript: URL, and other types get only the base
        // handling.
        when(type){
            //微信支付
            NOTIFY_RECHARGE_JD_PAY ->{
                LogUtil_d("receive","=========微信回调1")
                webview.loadUrl("javascript:rechargeSuccess()")
                LogUtil_d("receive","=========微信回调2")
            }
        }
    }
}
