/*
 * Reads a code with the camera, or decodes one from an image picked from storage, and returns the
 * decoded text to the caller. initScan places a CaptureFragment in the scan_capture container with
 * a square viewfinder sized at 60% of screen width. Its callback returns a result only when the
 * caller set is_direct_back. The gallery route runs checkPhotoPermission, then openPhoto, then
 * onActivityResult with request code 10, then getFilePath, which returns a result whatever
 * isDirectBack is. Both success routes switch the torch off first when isLight is set, then finish
 * with RESULT_OK and the text under "oc_value".
 */
package com.erp.ccb.activity.mine.returns

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.zxing.activity.CaptureFragment
import com.velvevo.application.zxing.activity.CodeUtils
import com.velvevo.erp.ccb.OCBean
import com.velvevo.erp.ccb.OnlyCodePresenter
import com.velvevo.erp.ccb.OnlyCodeView
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.retScreenWidthPx
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.MapUtil
import com.erp.ccb.util.openPhoto
import com.belteno.ccb.R

/**
 * isDirectBack == true 表示直接返回扫描的内容给调用者处理
 */
class ReturnScanActivity : BaseActivity(), View.OnClickListener, OnlyCodeView {
    /**
     * The scan callback reads this field when a code is decoded, so setting it after initScan
     * still takes effect for scans.
     */
    private var isDirectBack = false

    /**
     * Tracks whether the torch is on, so it can be switched off before the screen closes.
     */
    private var isLight = false;
    private val onlyCodePresenter = OnlyCodePresenter()

    private var value = ""

    override fun queryOnlyCodeSuccess(bean: OCBean?) {
        super.queryOnlyCodeSuccess(bean)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_scan)
        changeStatusBar()
        onlyCodePresenter.attachView(this)
        initView()
        initScan()

        isDirectBack = intent.getBooleanExtra("is_direct_back", false)
    }

    private fun initView() {
        findViewById<VelveVoImageState>(R.id.return_light).setOnClickListener(this)
        findViewById<ImageView>(R.id.return_img_select).setOnClickListener(this)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener(this)
    }


    private fun initScan() {
        val captureFragment = CaptureFragment()
        // Width and height are the same fraction of screen width. For example, a screen 1080 px
        // wide gives a 648 × 648 px viewfinder.
        captureFragment.setViewfinderViewOptions(
            Color.BLACK,
            Color.WHITE,
            (retScreenWidthPx() * 0.6).toInt(),
            (retScreenWidthPx() * 0.6).toInt()
        )
        captureFragment.setAnalyzeCallback(object : CodeUtils.AnalyzeCallback {


            override fun onAnalyzeSuccess(p: Bitmap?, result: String?) {
                if (result != null) {
                    LogUtil_d(this@ReturnScanActivity::class.java.simpleName, result)
                    // When isDirectBack is false, a successful camera scan only logs the result
                    // and the screen stays open.
                    if (isDirectBack) {
                        if (isLight) {
                            closeLight()
                        }
                        val intent = Intent()
                        intent.putExtra("oc_value", result)

                        setResult(Activity.RESULT_OK, intent)
                        this@ReturnScanActivity.finish()
                    }
                }
            }

            override fun onAnalyzeFailed() {}
        })
        supportFragmentManager.beginTransaction().replace(R.id.scan_capture, captureFragment)
            .commit()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.return_img_select -> { // 相册
                checkPhotoPermission()
            }
            R.id.return_light -> { // 手电筒
                // openLight sets the view's check to false and closeLight sets it to true, so
                // after either call the check state is the opposite of isLight. This branch acts
                // on whatever isIsCheck reads when the view is tapped.
                if (findViewById<VelveVoImageState>(R.id.return_light).isIsCheck) {
                    // 开启
                    openLight()
                } else {
                    // 关闭
                    closeLight()
                }
            }
            R.id.toolbar_back -> { // 返回
                clickBack()
            }
        }
    }

    // 打开闪光灯
    private fun openLight() {
        isLight = true
        findViewById<VelveVoImageState>(R.id.return_light).setCheck(false)
        CodeUtils.isLightEnable(true)
    }

    // 关闭闪光灯
    private fun closeLight() {
        isLight = false
        findViewById<VelveVoImageState>(R.id.return_light).setCheck(true)
        CodeUtils.isLightEnable(false)
    }


    /**
     * 权限申请
     */
    private fun checkPhotoPermission() {
        // The picker opens only after WRITE_EXTERNAL_STORAGE is granted. A denial shows a toast
        // and opens nothing.
        checkPermission(
            this, arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), object : PermissionCallback() {
                override fun onGranted() {
                    super.onGranted()
                    openPhoto(this@ReturnScanActivity)
                }

                override fun onDenied(result: Int) {
                    super.onDenied(result)
                    showToast("未授予图片权限")
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 10 with non-null data is handled; resultCode is not checked and any
        // other result is ignored.
        if (requestCode == 10 && data != null) {

                try {
                    getFilePath(data.data)

                } catch (e: Exception) {
                    e.printStackTrace()
                }

        }
    }




    /**
     * 根据uri 获取相册的真实路径
     * 直接根据路径执行解析二维码
     */
    private fun getFilePath(imageUri: Uri?) {

        try {
            // A null Uri makes `!!` throw, and the catch below then shows the "file path not
            // found" toast.
            var file = MapUtil.uriToFile(imageUri!!, this)

            CodeUtils.analyzeBitmap(
                file.path,
                object : CodeUtils.AnalyzeCallback {
                    override fun onAnalyzeSuccess(bitmap: Bitmap?, result: String?) {
                        if (result != null) {
                            LogUtil_d(this@ReturnScanActivity::class.java.simpleName, result)
                            if (isLight) {
                                closeLight()
                            }
                            val intent = Intent()
                            intent.putExtra("oc_value", result)

                            setResult(Activity.RESULT_OK, intent)
                            this@ReturnScanActivity.finish()

                        }
                    }

                    // A failed decode is only logged, so the screen stays open with no message to
                    // the user.
                    override fun onAnalyzeFailed() {
                        LogUtil_d("onActivityResult", "==============onAnalyzeFailed:")
                    }

                })



        } catch (e: Exception) {
            showToast("文件路径不存在！")
        }
    }
}
