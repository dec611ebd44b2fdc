/*
 * Full-screen WebView that loads an image URL passed in the intent under WEBVIEW_IMAGEURL. It
 * enables zoom controls and wide-viewport scaling so the image can be enlarged and panned.
 * initViews applies the settings before initDatas loads the URL, and onDestroy tears the WebView
 * down.
 */
package com.erp.ccb.activity.mine

import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_webview_stretch.*

/**
 * 大图
 */
class WebviewStretchActivity : BaseActivity() {
    var imageUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview_stretch)
        initViews()
        initDatas()
    }

    override fun doTimeTask() {
    }

    private fun initDatas() {
        // The extra is required: a launch without it throws at this line.
        imageUrl = intent.getStringExtra(WEBVIEW_IMAGEURL)!!
        webview.loadUrl(imageUrl)
        toolbar_back.setOnClickListener {
            clickBack()
        }
    }

    private fun initViews() {
        webview.scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY //滚动条在Webview内侧
        val webSettings = webview.settings
        webSettings.setSupportZoom(true) //设置可以支持缩放
        webSettings.builtInZoomControls = true //设置出现缩放工具
        webSettings.javaScriptEnabled = true  //设置支持Javascript
        // Together with loadWithOverviewMode, this makes the page open zoomed out to fit the
        // screen width.
        webSettings.useWideViewPort = true //扩大比例的缩放
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT//使用默认缓存策略
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.setAppCacheEnabled(true)
        // mixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }
    }

    // Stops loading and turns off scripting, clears the WebView and destroys it, and calls
    // super.onDestroy only after that.
    override fun onDestroy() {
        // 停止加载
        webview.stopLoading()
        // 关闭JavaScript功能
        val webSettings = webview.settings
        webSettings.javaScriptEnabled = false
        webview.clearHistory()
        webview.clearView()
        webview.removeAllViews()
        webview.destroy()
        super.onDestroy()
    }

}
