package com.erp.ccb.activity

import android.os.Bundle
import android.webkit.WebSettings

import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_webview_title.*

/**
 * A web page under a toolbar titled with BUNDLE_EVENT_WEBVIEW_TITLE (FAQ, after-sale process,
 * PLUS agreement, red-bean rules). The address comes as BUNDLE_EVENT_WEB_VIEW_URL, as for
 * WebviewActivity.
 */
class WebViewTitleActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview_title)
        toolbarStyle(0, title = intent.getStringExtra(BUNDLE_EVENT_WEBVIEW_TITLE) ?: "")

        val setting = webview.settings
        setting.javaScriptEnabled = true
        setting.cacheMode = WebSettings.LOAD_NO_CACHE   //关闭webview缓存
        setting.useWideViewPort = true
        setting.loadWithOverviewMode = true
        webview.loadUrl(intent.getStringExtra("BUNDLE_EVENT_WEB_VIEW_URL")!!)
    }
}
