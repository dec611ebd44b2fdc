/*
 * Shows a password-change form that posts to an endpoint URL taken from the launching intent, then
 * logs the user out. onCreate reads the toolbar title and that URL. doTimeTask attaches the three
 * presenters to this activity and wires both the Enter key on the confirmation field and the
 * submit button to modify(). modify() hands the trimmed field values to the user-center presenter.
 * The presenter then calls back modifyPwdSuccess, which may store the new password locally before
 * requesting logout.
 */
package com.erp.ccb.activity.mine

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import com.velvevo.business.common.LoginPresenter
import com.velvevo.business.common.LoginView
import com.velvevo.business.common.LogoutPresenter
import com.velvevo.business.common.LogoutView
import com.velvevo.erp.ccb.UserCenterPresenter
import com.velvevo.erp.ccb.UserCenterView
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.hideKeyboard
import com.velvevo.pub.util.putSharedPreString
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.view.MyEditText
import com.belteno.ccb.R

class ModifyPasswordActivity : BaseActivity(), UserCenterView, LoginView, LogoutView {
    private val userCenterPresenter = UserCenterPresenter()
    private val loginPresenter = LoginPresenter()
    private val logoutPresenter = LogoutPresenter()

    private var titleName = ""
    private var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_password)

        // Both extras are required: if either is missing from the intent, the !! throws here,
        // before any view is wired.
        titleName = intent.getStringExtra("TITLE_BAR_NAME")!!
        url = intent.getStringExtra("MODIFY_PASSWORD_URL")!!

        toolbarStyle(0, titleName)
    }

    /**
     * Presenters are attached here rather than in onCreate, so listeners and callbacks are only
     * set up once this hook runs.
     */
    override fun doTimeTask() {
        userCenterPresenter.attachView(this)
        loginPresenter.attachView(this)
        logoutPresenter.attachView(this)

        findViewById<MyEditText>(R.id.password_modify).editText.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                when (keyCode) {
                    // Only the key-down half of Enter submits and is consumed; the matching key-up
                    // falls through to return false, so one press calls modify() once.
                    KeyEvent.KEYCODE_ENTER -> if (event!!.action == KeyEvent.ACTION_DOWN) {
                        LogUtil_d("EditTextUtil", "OnKeyListener")
                        modify()
                        return true
                    }
                }
                return false
            }
        })

        findViewById<Button>(R.id.pwd_modify).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                modify()
            }
        })
    }

    /**
     * Values are trimmed before sending, so leading or trailing spaces typed in any field never
     * reach the presenter; validation and matching of new and confirmed passwords are left to the
     * presenter.
     */
    private fun modify() {
        val oldPwd = findViewById<MyEditText>(R.id.password_old).editText
        val pwdOld = oldPwd.text.toString().trim()

        val newPwd = findViewById<MyEditText>(R.id.password_new).editText
        val pwdNew = newPwd.text.toString().trim()

        val modifyPwd = findViewById<MyEditText>(R.id.password_modify).editText
        val pwdModify = modifyPwd.text.toString().trim()

        // Closing the keyboard for all three fields covers whichever of them currently has focus.
        hideKeyboard(oldPwd)
        hideKeyboard(newPwd)
        hideKeyboard(modifyPwd)

        userCenterPresenter.modifyPwd(url, pwdOld, pwdNew, pwdModify)
    }

    override fun modifyPwdSuccess() {
        super.modifyPwdSuccess()
        showToast("密码修改成功，请重新登录！")

        // The stored password is refreshed only for this one endpoint URL; other modify URLs skip
        // the local save. It reads the confirmation field again, so its trimmed text is the value
        // kept under "sp_user_pwd".
        if ("http://appapi.shop.example/user/updatePassword/" == url) {
            putSharedPreString("sp_user_pwd",
                    findViewById<MyEditText>(R.id.password_modify).editText.text.toString().trim())
        }
        // Logout follows every successful change, whichever URL was used, so the user must sign in
        // again.
        logoutPresenter.logout("http://appapi.shop.example/user/logOut/", false)
    }

    override fun onDestroy() {
        super.onDestroy()
        userCenterPresenter.detachView()
        loginPresenter.detachView()
    }

}
