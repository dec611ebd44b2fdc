/*
 * Shows one news item in a WebView, loading the passed string either as a URL or as inline HTML
 * depending on a type extra. Links with the js scheme are caught by the WebViewClient and turned
 * into native product or brand pages built from their query parameters.
 */
package com.erp.ccb.activity.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageForResult
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_webview_flipper.*

/**
 * 资讯列表-web
 *
 */
class FlipperWebActivity : BaseActivity() {

    private var webviewUrl: String = ""
    private var type: String = ""
    private var isFirstClick=true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview_flipper)
        // The settings are applied before initData starts loading the content.
        initWeb()
        initData()
        initListeners()
    }

    //初始化web===============================================================================
    private fun initWeb() {
        val settings = webview.settings
        settings.javaScriptEnabled = true
        settings.cacheMode = WebSettings.LOAD_DEFAULT// 设置缓存模式
        settings.useWideViewPort = true //将图片调整到适合webview的大小
        settings.loadWithOverviewMode = true // 缩放至屏幕的大小
        settings.allowFileAccess = false // 不允许访问本地文件
    }

    override fun doTimeTask() {

    }

    //初始化数据===============================================================================
    private fun initData() {
        initToolBarColor("#CCCCCC")
        // Both extras must be present, because a missing one makes the !! throw and crashes
        // onCreate.
        webviewUrl = intent.getStringExtra("BUNDLE_EVENT_WEB_VIEW_URL")!!
        type = intent.getStringExtra(BUNDLE_EVENT_WEBVIEW_TYPE)!!

        // Any type other than "1" or "2" loads nothing and leaves the page blank.
        if ("1" == type) {
            //http:// // 打头的加载网页
            webview.loadUrl(webviewUrl)
        } else if ("2" == type) {
            //<b 打头的直接拼接到网页上包括了<b</b>，加载网页
            webview.loadDataWithBaseURL("", webviewUrl, "text/html", "UTF-8", "")
        }
    }

    private fun initListeners() {

        //按返回箭头
        toolbar_back.setOnClickListener { clickBack() }
        //更多列表
        flipper_more.setOnClickListener {
            // Marking OK before opening the list means that when this page later finishes, the
            // list that opened it with request code 1 also closes.
            setResult(Activity.RESULT_OK)
            jumpNewPageForResult(this@FlipperWebActivity, FlipperListActivity::class.java, null, 1)
        }



        // Both overloads are handled: the request-based one is called on newer Android versions
        // and the string-based one on older ones. Each sends js scheme links to startActivitys and
        // returns true so the WebView does not load them.
        webview.webViewClient = object : WebViewClient() {
            /**
             * js跳转java代码、按钮事件=====================================================================
             */
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val uri = Uri.parse(request.url.toString())

                if (uri.scheme == "js") {
                    startActivitys(uri)
                    return true
                }

                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri = Uri.parse(url)

                if (uri.scheme == "js") {
                    startActivitys(uri)
                    return true
                }

                return super.shouldOverrideUrlLoading(view, url)
            }

            private fun startActivitys(uri: Uri) {
                // Query parameters are copied into a map, so a link with scheme js, authority
                // product and query id=42 opens the product page for id "42".
                if (uri.authority == "product") {
                    val args = HashMap<String, String>();
                    val names = uri.getQueryParameterNames()
                    for (key in names) {
                        val `val` = uri.getQueryParameter(key)!!
                        args.put(key, `val`)
                    }
                    // A product link without an id parameter makes this !! throw.
                    gotoProduct2Activity(this@FlipperWebActivity,args["id"]!!)
                } else if (uri.authority == "brand") {
                    val args = HashMap<String, String>();
                    val names = uri.getQueryParameterNames()
                    for (key in names) {
                        val `val` = uri.getQueryParameter(key)!!
                        args.put(key, `val`)
                    }
                    val bundle = Bundle()
                    // Unlike the product branch, a missing id is put as null instead of throwing,
                    // and the other extras are fixed values.
                    bundle.putString("productId", args.get("id"))
                    bundle.putString("orderType", "0")
                    bundle.putString("biz_type", "1")
                    bundle.putString("brandName", "品牌详情")
                    jumpNewPage(this@FlipperWebActivity, ControlApDetailActivity::class.java, bundle)
                }

            }


        }
    }

    //列表页回调===================================================================================
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1 is the list opened from the more button, and its OK result closes this
        // page as well.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish()
        }

    }

}
