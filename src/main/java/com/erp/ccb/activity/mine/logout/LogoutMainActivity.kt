/*
 * First stage of account cancellation: shows the stored user id and asks for the password, which
 * the presenter checks with the server before the agreement screen opens. The presenter is
 * attached in initData during onCreate, before any click can reach it, and the screen finishes
 * when receive gets LOGOUT_SUCESS.
 */
package com.erp.ccb.activity.mine.logout

import android.os.Bundle

import com.velvevo.business.common.LoginPresenter
import com.velvevo.business.common.LoginView
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.createLogoutMsgDialog
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_logout_main.*

class LogoutMainActivity : BaseActivity(), LoginView {

    private val loginPresenter: LoginPresenter = LoginPresenter()

    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        when (type) {
            LOGOUT_SUCESS -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout_main)
        toolbarStyle(0, title = "注销申请")
        initData()
        initListeners()
    }

    private fun initListeners() {
        help_policy_cl.setOnClickListener {
            createLogoutMsgDialog(this)
        }
        next.setOnClickListener {
            // An empty password is rejected locally with a toast, and no request is sent.
            if (code_et.text.toString().isEmpty()) {
                showToast("请输入密码！")
                return@setOnClickListener
            }
            // The user id is read from preferences again at click time, defaulting to empty. The
            // trailing lambda opens LogoutApplyActivity when the presenter calls it.
            loginPresenter.loginCancel("https://api.store.example/user/cancel/verify/password"
                    , getSharedPreString("sp_user_id", "")
                    , code_et.text.toString()) {
                jumpNewPage(this, LogoutApplyActivity::class.java)
            }
        }
    }

    private fun initData() {
        loginPresenter.attachView(this)
        account_tv.text = getSharedPreString("sp_user_id", "")
    }
}
