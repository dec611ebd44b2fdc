/*
 * Shows a page in a WebView under a grey toolbar, loading the URL passed under
 * BUNDLE_EVENT_WEB_VIEW_URL with caching off. onCreate runs initWeb before initData loads the
 * page, so the settings apply to the first load. The toolbar back button goes through clickBack.
 */
package com.erp.ccb.activity

import android.os.Bundle
import android.webkit.WebSettings

import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_webview.*

class WebviewActivity : BaseActivity(){

    private var webviewUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        initToolBarColor("#CCCCCC")

        initWeb()
        initData()
    }

    private fun initWeb(){
        val setting = webview.settings
        setting.javaScriptEnabled = true
        setting.cacheMode = WebSettings.LOAD_NO_CACHE   //关闭webview缓存
        // Together with the next line, the page follows its viewport width and starts zoomed out
        // to fit the screen.
        setting.useWideViewPort = true
        setting.loadWithOverviewMode = true
    }

    private fun initData(){
        // Throws if the extra is missing; gotoWebviewActivity always sets it.
        webviewUrl = intent.getStringExtra("BUNDLE_EVENT_WEB_VIEW_URL")!!
        webview.loadUrl(webviewUrl)

        toolbar_back.setOnClickListener { clickBack() }
    }


}
