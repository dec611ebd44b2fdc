/*
 * Runs the login screen, which offers a password mode and an SMS code mode and passes checked
 * input to LoginPresenter. After a successful login, an empty store opens StoreActivity for a
 * result; otherwise SelectDeptPresenter runs a silent department selection, and its success opens
 * MainActivity and finishes this screen. One network dialog is shown before each login request,
 * and resetLogin hides it on every failure callback, on the StoreActivity result and on destroy.
 * The SMS button runs a countdown through mMsgHandler, driven by mHandlerWork and mMsgCountDown,
 * which stopHandler and resetMsgCode reset.
 */
package com.erp.ccb.activity

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.content.Intent
import android.app.Dialog
import com.velvevo.business.common.LoginPresenter
import com.velvevo.business.common.LoginView
import com.velvevo.erp.ccb.SelectDeptPresenter
import com.velvevo.erp.ccb.SelectDeptView
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.createNetworkDialog
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageAndFinish
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.base.PUBLIC_RECORD_APP_TIME
import com.erp.ccb.util.setSpannableString
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), LoginView, SelectDeptView, View.OnClickListener {

    private val loginPresenter = LoginPresenter()
    private val selectDeptPresenter = SelectDeptPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initToolBarColor("#CCCCCC")
        // Each message either moves the countdown on and posts the next one a second later or, at
        // zero, restores the button and stops; mHandlerWork gates this, so a stray message after
        // stopHandler does nothing.
        mMsgHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Queued messages can still arrive after the activity is destroyed, and views are
                // not touched then.
                if (isDestroyed)
                    return
                if (mHandlerWork) {
                    if (mMsgCountDown == 0) {
                        msg_code.setTextColor(Color.parseColor("#E61E10"))
                        msg_code.isEnabled = true
                        msg_code.text = "重新发送"
                        mMsgCountDown = 60
                        mHandlerWork = false
                    } else {
                        // Gray is applied only on the first tick, while the count is still at its
                        // start value.
                        if (mMsgCountDown == 60) {
                            msg_code.setTextColor(Color.parseColor("#999999"))
                        }
                        // Post-decrement shows the value before lowering it: starting at 60, the
                        // text runs from 60s down to 1s, and the next message sees 0, so the
                        // button comes back about 60 seconds after the first message.
                        msg_code.text = "(${mMsgCountDown--}s后重新发送)"
                        this.sendEmptyMessageDelayed(0, 1 * 1000)
                    }
                }
            }
        }
        // Created once and reused for every login attempt; resetLogin only hides it.
        mDialog = createNetworkDialog(this)
    }

    // Attaches both presenters before any listener can send a request, then fills in the last user
    // id and phone from shared preferences.
    override fun doTimeTask() {
        loginPresenter.attachView(this)
        selectDeptPresenter.attachView(this)
        et_user.editText.setText(getSharedPreString("sp_user_id", ""))
        et_phone.editText.setText(getSharedPreString("sp_user_phone", ""))
        // Enter on key down submits; other key events fall through and return false, so they are
        // not consumed.
        et_pwd.editText.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    LogUtil_d("EditTextUtil", "OnKeyListener")
                    login()
                    return@setOnKeyListener true
                }
            }
            false
        }
        et_msg.editText.setOnKeyListener { _, keyCode, keyEvent ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    LogUtil_d("EditTextUtil", "OnKeyListener")
                    login()
                    return@setOnKeyListener true
                }
            }
            false
        }
        login.setOnClickListener { login() }
        login_type_default.setOnClickListener(this)
        login_type_msg.setOnClickListener(this)
        // All four fields share one watcher, so the button state is checked again after any edit
        // in either mode.
        et_user.editText.addTextChangedListener(mTextWatcher)
        et_pwd.editText.addTextChangedListener(mTextWatcher)
        et_phone.editText.addTextChangedListener(mTextWatcher)
        et_msg.editText.addTextChangedListener(mTextWatcher)
        tv_register.setOnClickListener(this)
        msg_code.setOnClickListener(this)
        // 品牌商入驻
        tv_brand_merchants.setOnClickListener {
            jumpNewPage(this, BrandMerchantsActivity::class.java)
        }
        // 清空iv点击事件
        et_pwd.setClearListener(View.OnClickListener { })
        // 密码文本框焦点点击
        et_pwd.editText.setOnClickListener {
            // Tapping the password field puts the cursor after the last character.
            et_pwd.editText.setSelection(et_pwd.editText.text.length)
        }
        //设置服务电话
        initServerTel()
        //设置验证协议
        setSpannableString(this, ll_protocol, "《青禾平台服务协议》\n《青禾隐私权相关政策》")

    }

    private var mHandlerWork: Boolean = false // 短信验证码是否已经在执行
    private var mMsgCountDown = 60  // 短信验证码总时长
    // Assigned in onCreate; stopHandler, getMsgCodeSuccess and onDestroy assume it is set.
    private lateinit var mMsgHandler: Handler
    private lateinit var mDialog: Dialog

    // Removes pending what=0 messages and resets the count to 60 so the next run starts from the
    // top; the button text is left as it is.
    private fun stopHandler() {
        mHandlerWork = false
        mMsgHandler.removeMessages(0)
        mMsgCountDown = 60
    }

    private fun login() {
        // verifyType tells the presenter what verify holds: "1" for a password, "2" for an SMS
        // code.
        var verifyType = ""
        var verify = ""
        var user = ""
        // A visible password panel selects password mode; any other state is treated as SMS mode.
        if (login_way_pwd.visibility == View.VISIBLE) {
            verifyType = "1"
            user = et_user.editText.text.toString().trim()
            verify = et_pwd.editText.text.toString().trim()
            et_user.editText.hideKeyboard()
            et_pwd.editText.hideKeyboard()
            // Checks stop at the first empty field, so only one toast is shown.
            when {
                user.isEmpty() -> {
                    showToast("请输入用户名/手机号！")
                    return
                }
                verify.isEmpty() -> {
                    showToast("请输入密码！")
                    return
                }
            }
        } else {
            verifyType = "2"
            user = et_phone.editText.text.toString().trim()
            verify = et_msg.editText.text.toString().trim()
            et_phone.editText.hideKeyboard()
            et_msg.editText.hideKeyboard()
            when {
                user.isEmpty() -> {
                    showToast("请输入手机号！")
                    return
                }
                verify.isEmpty() -> {
                    showToast("请输入短信验证码！")
                    return
                }
            }
            // The countdown is reset as soon as an SMS login is attempted, even if the agreement
            // check below then stops the login.
            resetMsgCode()
        }
        val loginUrl = "https://api.shop.example/user/login/"
        // Agreement is checked only after the field checks, so empty fields are reported first.
        if (!ll_protocol_select.isIsCheck) {
            showToast("请勾选并同意服务协议和隐私政策")
            return
        }
        // The dialog stays up until a failure callback, onActivityResult or onDestroy dismisses
        // it.
        mDialog.show()
        loginPresenter.highProfileLogin(loginUrl, user, verify, verifyType)
    }

    /**
     *  重置获取验证码操作
     */
    private fun resetMsgCode() {
        stopHandler()
        msg_code.isEnabled = true
        msg_code.setTextColor(Color.parseColor("#E61E10"))
        msg_code.text = "获取验证码"
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.login_type_default -> {
                changeTextStyle(login_type_default, login_type_msg)
                login_way_msg.visibility = View.GONE
                login_way_pwd.visibility = View.VISIBLE
                // Switching mode does not fire the text watcher, so the button state is worked out
                // again here for the fields now shown.
                changeLoginEnabled()
            }
            R.id.login_type_msg -> {
                changeTextStyle(login_type_msg, login_type_default)
                login_way_pwd.visibility = View.GONE
                login_way_msg.visibility = View.VISIBLE
                changeLoginEnabled()
            }
            R.id.msg_code -> {
                val phoneNumber = et_phone.editText.text.toString().trim()
                // Only emptiness is checked; the countdown starts in getMsgCodeSuccess, so a
                // failed request leaves the button usable.
                if (phoneNumber.isEmpty()) {
                    showToast("请输入手机号！")
                } else {
                    val url = "https://api.shop.example/user/sendPhoneCode/"
                    loginPresenter.getMsgCode(url, phoneNumber)
                }
            }
            R.id.tv_register -> {
                jumpNewPage(this, Register2Activity::class.java)
            }
        }
    }

    // Bolds and enlarges the tapped tab and dims the other; null arguments are skipped.
    private fun changeTextStyle(clickText: TextView?, other: TextView?) {
        clickText?.setTextColor(Color.parseColor("#333333"))
        clickText?.typeface = Typeface.DEFAULT_BOLD
        clickText?.textSize = 16f
        other?.setTextColor(Color.parseColor("#999999"))
        other?.typeface = Typeface.DEFAULT
        other?.textSize = 14f
    }


    override fun getMsgCodeSuccess() {
        // Disabling the button first blocks repeat requests; the immediate message shows 60s and
        // starts the one-second chain.
        msg_code.isEnabled = false
        mHandlerWork = true
        mMsgHandler.sendEmptyMessage(0)
    }

    override fun loginSuccess(store: String?, storeId: String?, result: String) {
        // A null or empty store sends the user to StoreActivity with request code 1, which
        // onActivityResult handles.
        if (store == null || store.isEmpty()) {
            jumpNewPageForResult(this, StoreActivity::class.java, intent.extras ?: Bundle(), 1)
        } else {
            // 登录成功
            // 静默登录 部门参数
            val deptLoginUrl = "https://api.shop.example/user/selectSubCustomer/"
            // storeId must be non-null on this path; the !! throws otherwise.
            selectDeptPresenter.silentSelectDept(deptLoginUrl, storeId!!)
        }
    }

    override fun silentLoginFail() {
        // Runs the interface's default body, named explicitly because the class implements two
        // view interfaces, then hides the dialog.
        super<LoginView>.silentLoginFail()
        resetLogin()
    }

    override fun loginFail() {
        super<LoginView>.loginFail()
        resetLogin()
    }

    override fun selectDeptSuccess() {
        // Passes the launch intent to PUBLIC_RECORD_APP_TIME, then forwards its extras, or an
        // empty Bundle, to MainActivity and finishes.
        PUBLIC_RECORD_APP_TIME.enterApp(intent)
        jumpNewPageAndFinish(this, MainActivity::class.java, intent.extras ?: Bundle())
    }

    override fun selectDeptFail() {
        super<SelectDeptView>.selectDeptFail()
        resetLogin()
    }

    override fun selectDeptSuccessError() {
        super<SelectDeptView>.selectDeptSuccessError()
        resetLogin()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return from StoreActivity hides the dialog; only RESULT_OK also closes this screen,
        // so otherwise the user can try again.
        if (requestCode == 1) {
            resetLogin()
            if (resultCode == Activity.RESULT_OK) {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides the dialog and drops queued countdown messages as the screen goes away.
        resetLogin()
        stopHandler()
    }

    private fun resetLogin() {
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
    }

    /**
     * 设置电话
     */
    private fun initServerTel() {
        server_tel.setOnClickListener {
            // ACTION_DIAL only opens the dialer with the shown server_tel text filled in; no call
            // is placed.
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + server_tel.text)))
        }
    }


    private val mTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            changeLoginEnabled()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }

    // If neither panel is visible, the button keeps its current state.
    private fun changeLoginEnabled() {
        if (login_way_pwd.visibility == View.VISIBLE) {
            login.isEnabled = et_user.editText.text.isNotEmpty() && et_pwd.editText.text.isNotEmpty()
        } else if (login_way_msg.visibility == View.VISIBLE) {
            login.isEnabled = et_phone.editText.text.isNotEmpty() && et_msg.editText.text.isNotEmpty()
        }
    }
}
