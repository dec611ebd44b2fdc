/*
 * Looks up a unique code that the user types in or scans. Tapping search or pressing Enter reads
 * the trimmed input into value and sends it to OnlyCodePresenter. The presenter answers through
 * queryOnlyCodeSuccess, which opens OCResultActivity with the code and its result. The scan button
 * first goes through checkPermissionDialog and a camera permission request, and only a grant opens
 * OCScanActivity. The presenter is attached in onCreate and detached in onDestroy, so its
 * callbacks reach this page only between those two calls.
 */
package com.erp.ccb.activity.mine.onlycode

import android.Manifest
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velvevo.application.base.view.VelveVoEditText
import com.velvevo.erp.ccb.OCBean
import com.velvevo.erp.ccb.OnlyCodePresenter
import com.velvevo.erp.ccb.OnlyCodeView
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.checkPermissionDialog
import com.belteno.ccb.R

class OnlyCodeActivity : BaseActivity(),View.OnClickListener,OnlyCodeView{
    private val onlyCodePresenter = OnlyCodePresenter()
    /**
     * Last code sent for lookup. The success callback passes this value on rather than reading the
     * input again, so text edited while waiting does not change the code shown with the result.
     */
    private var value = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_only_code)
        toolbarStyle(0,"查唯一码",null,null,null,true)
        onlyCodePresenter.attachView(this)
        initView()
    }

    override fun onDestroy() {
        onlyCodePresenter.detachView()
        super.onDestroy()
    }

    private fun initView(){
        findViewById<ImageView>(R.id.code_scan).setOnClickListener(this)
        findViewById<TextView>(R.id.code_search).setOnClickListener(this)
        val editText = findViewById<VelveVoEditText>(R.id.code_edit).editText
        // Pressing Enter on the input starts the query
        editText.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Only the key-down of Enter starts a lookup and is consumed, so one press sends
                // one query. Key-up and all other keys return false. event is unwrapped with !!,
                // so Enter arriving with a null event throws.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    when(event!!.action){
                        KeyEvent.ACTION_DOWN ->{
                            LogUtil_d("EditTextUtil","OnKeyListener")
                            queryOnlyCode()
                            return true
                        }
                    }

                }
                return false
            }

        })
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.code_scan ->{
                // The runtime camera request runs inside the block passed to
                // checkPermissionDialog, after that helper has been given its message.
                checkPermissionDialog(this@OnlyCodeActivity,Manifest.permission.CAMERA,"打开”扫一扫“功能，需要开启您的相机权限。"){
                    checkPermission(this@OnlyCodeActivity, arrayOf(Manifest.permission.CAMERA), object : PermissionCallback() {
                        override fun onGranted() {
                            super.onGranted()
                            jumpNewPage(this@OnlyCodeActivity, OCScanActivity::class.java)
                        }

                        override fun onDenied(result: Int) {
                            super.onDenied(result)
                            showToast("未授予相机权限")
                        }
                    })
                }
            }

            R.id.code_search ->{
                queryOnlyCode()
            }
        }
    }

    private fun queryOnlyCode(){
        value = findViewById<VelveVoEditText>(R.id.code_edit).editText.text.toString().trim()
        // Input made only of whitespace counts as empty: "  " becomes "" and shows a toast without
        // any request, while " AB12 " is sent as "AB12".
        if(value.isEmpty()){
            showToast("请先输入唯一码")
            return
        }
        onlyCodePresenter.queryOnlyCode("https://api.shop.example/product/lastUniqueCode/",value)
    }

    /**
     * The result object may be null and is passed on unchanged under oc_bean, next to the queried
     * code under oc_value.
     */
    override fun queryOnlyCodeSuccess(ocBean: OCBean?) {
        val bundle = Bundle()
        bundle.putString("oc_value",value)
        bundle.putParcelable("oc_bean",ocBean)
        jumpNewPage(this,OCResultActivity::class.java,bundle)
    }
}
