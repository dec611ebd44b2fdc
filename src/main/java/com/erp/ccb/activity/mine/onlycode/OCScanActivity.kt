/*
 * Lets the user scan or type a unique code, then either returns it to the caller or queries it and
 * opens OCResultActivity. CaptureFragment sends decoded text to analyzeCallback, and typed input
 * goes through queryInputCode. With is_direct_back set, a scanned code is returned at once without
 * a query. A typed code is always queried, and its result arrives in queryOnlyCodeSuccess before
 * being returned or shown. OnlyCodePresenter is attached in onCreate and detached in onDestroy.
 */
package com.erp.ccb.activity.mine.onlycode

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import com.velvevo.application.zxing.activity.CaptureFragment
import com.velvevo.application.zxing.activity.CodeUtils
import com.velvevo.erp.ccb.OCBean
import com.velvevo.erp.ccb.OnlyCodePresenter
import com.velvevo.erp.ccb.OnlyCodeView
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.retScreenWidthPx
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_oc_scan.*

/**
 * 唯一码扫码
 */
class OCScanActivity : BaseActivity(), View.OnClickListener, OnlyCodeView {

    // The last code sent to the presenter. queryOnlyCodeSuccess reads it, so queryOnlyCode sets it
    // before starting the query.
    private var value = ""
    // When true, results go back through setResult and finish instead of opening OCResultActivity.
    private var isDirectBack = false
    private val onlyCodePresenter = OnlyCodePresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oc_scan)

        toolbarStyle(0, title = "扫一扫", isShowBack = false)
        changeStatusBar()

        // Attached before any query can start; paired with detachView in onDestroy.
        onlyCodePresenter.attachView(this)

        initView()
        initScan()

        isDirectBack = intent.getBooleanExtra("is_direct_back", false)
    }

    override fun onDestroy() {
        onlyCodePresenter.detachView()
        super.onDestroy()
    }

    private fun initView() {
        toolbar_title.setTextColor(resources.getColor(R.color.white))

        scan_input.setOnClickListener(this)
        input_change.setOnClickListener(this)
        input_ok.setOnClickListener(this)
        ll_scan_light.setOnClickListener(this)

        input_code.editText.gravity = Gravity.CENTER
        // Only ACTION_DOWN of Enter runs a query, so one key press does not query twice. Returning
        // true consumes the event.
        input_code.editText.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event!!.action == KeyEvent.ACTION_DOWN) {
                LogUtil_d("EditTextUtil", "OnKeyListener")
                queryInputCode()
                return@OnKeyListener true
            }
            false
        })
    }

    private fun initScan() {
        val captureFragment = CaptureFragment()
        // The viewfinder is a square 60% of the screen width, e.g. 1080 px gives 648 × 648.
        val width = (retScreenWidthPx() * 0.6).toInt()
        val height = (retScreenWidthPx() * 0.6).toInt()
        captureFragment.setViewfinderViewOptions(Color.BLACK, Color.WHITE, width, height)
        captureFragment.setAnalyzeCallback(analyzeCallback)
        supportFragmentManager.beginTransaction().replace(R.id.scan_capture, captureFragment).commit()
    }

    // Tracks whether the torch is on, so switching to input mode or leaving with a result can turn
    // it off.
    private var isLight = false
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.scan_input -> {
                // Switching to typed input turns the torch off first.
                if (isLight) closeLight()
                group_scan.visibility = View.GONE
                group_input.visibility = View.VISIBLE
            }
            R.id.input_change -> {
                group_scan.visibility = View.VISIBLE
                group_input.visibility = View.GONE
            }
            R.id.input_ok -> {
                queryInputCode()
            }
            R.id.ll_scan_light -> {
                // The icon's checked state means the torch is off. Tapping while checked opens the
                // torch and unchecks the icon, and tapping again reverses both.
                if (icon_scan_light.isIsCheck) {
                    openLight()
                } else {
                    closeLight()
                }
            }
        }
    }

    private fun openLight() {
        isLight = true
        icon_scan_light.setCheck(false)
        tv_scan_light.setTextColor(resources.getColor(R.color.colorPrimary))
        CodeUtils.isLightEnable(true)
    }

    private fun closeLight() {
        isLight = false
        icon_scan_light.setCheck(true)
        tv_scan_light.setTextColor(resources.getColor(com.velvevo.oss.R.color.pub_white))
        CodeUtils.isLightEnable(false)
    }

    /**
     * 输入条码查询
     */
    private fun queryInputCode() {
        // Whitespace-only input counts as empty. The trimmed text is what gets queried.
        if (input_code.editText.text.toString().trim().isEmpty()) {
            showToast("请先输入唯一码")
            return
        }
        queryOnlyCode(input_code.editText.text.toString().trim())
    }

    private fun queryOnlyCode(code: String) {
        value = code
        onlyCodePresenter.queryOnlyCode(
            "http://appapi.store.example/product/lastUniqueCode/",
            code
        )
    }

    // ocBean may be null and is forwarded as is; OCResultActivity then shows its empty state.
    override fun queryOnlyCodeSuccess(ocBean: OCBean?) {
        if (isLight) closeLight() // 关闭闪光灯
        // In direct-back mode only the code string is returned and the bean is dropped.
        if (isDirectBack) {
            val intent = Intent()
            intent.putExtra(BUNDLE_OC_VALUE, value)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            val bundle = Bundle()
            bundle.putString(BUNDLE_OC_VALUE, value)
            bundle.putParcelable(BUNDLE_OC_BEAN, ocBean)
            jumpNewPage(this, OCResultActivity::class.java, bundle)
        }
    }

    private val analyzeCallback = object : CodeUtils.AnalyzeCallback {
        override fun onAnalyzeSuccess(mBitmap: Bitmap?, result: String?) {
            // A null decode is ignored, and onAnalyzeFailed does nothing either.
            if (result == null) return
            LogUtil_d(this@OCScanActivity.javaClass.simpleName, result)
            // Direct-back returns the scanned text immediately, with no query to the presenter.
            if (isDirectBack) {
                if (isLight) closeLight() // 关闭闪光灯
                val intent = Intent()
                intent.putExtra(BUNDLE_OC_VALUE, result)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                queryOnlyCode(result)
            }
        }

        override fun onAnalyzeFailed() {}
    }
}
