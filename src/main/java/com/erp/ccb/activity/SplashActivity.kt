package com.erp.ccb.activity

import android.os.Bundle
import android.view.View
import com.velvevo.business.common.LoginPresenter
import com.velvevo.business.common.LoginView
import com.velvevo.business.common.UpdatePresenter
import com.velvevo.business.common.UpdateView
import com.velvevo.erp.ccb.SelectDeptPresenter
import com.velvevo.erp.ccb.SelectDeptView
import com.velvevo.pub.util.getSharedPreBoolean
import com.velvevo.pub.util.jumpNewPageAndFinish
import com.velvevo.pub.util.putSharedPreBoolean
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.base.PUBLIC_RECORD_APP_TIME
import com.erp.ccb.util.createSecretAnotherDialog
import com.erp.ccb.util.createSecretDialog
import com.belteno.ccb.BuildConfig
import com.belteno.ccb.R

/** Set once the user has agreed to the privacy policy; the dialog is not shown again after that. */
const val SP_SECRET_AGREE = "sp_secret_agree"

/**
 * 启动页
 * Privacy consent (first start only), then the update check, then a silent login with the stored
 * md5RandomCode. A store selected by the login goes on to MainActivity; a login without a store
 * opens StoreActivity; no stored code or any failure opens LoginActivity.
 * The extras it was started with (a push message from PushActivity) are handed on to the next page.
 */
class SplashActivity : BaseActivity(), UpdateView, LoginView, SelectDeptView {

    private val updatePresenter = UpdatePresenter()
    private val loginPresenter = LoginPresenter()
    private val selectDeptPresenter = SelectDeptPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        updatePresenter.attachView(this)
        loginPresenter.attachView(this)
        selectDeptPresenter.attachView(this)
    }

    override fun doTimeTask() {
        if (getSharedPreBoolean(SP_SECRET_AGREE, false)) {
            checkUpdate()
        } else {
            // Rejecting the first dialog asks once more; rejecting the second closes the app.
            createSecretDialog(this, View.OnClickListener {
                createSecretAnotherDialog(this, View.OnClickListener { finish() },
                        View.OnClickListener { agree() })
            }, View.OnClickListener { agree() })
        }
    }

    private fun agree() {
        putSharedPreBoolean(SP_SECRET_AGREE, true)
        checkUpdate()
    }

    private fun checkUpdate() {
        // A failed check does not hold the start up.
        updatePresenter.checkUpdate("https://api.shop.example/version/checkUpdate/", "ccb",
                BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, failure = { silentLogin() })
    }

    override fun updateNothing() {
        silentLogin()
    }

    private fun silentLogin() {
        loginPresenter.silentLogin("https://api.shop.example/user/login/")
    }

    override fun loginSuccess(store: String?, storeId: String?, result: String) {
        if (store.isNullOrEmpty() || storeId.isNullOrEmpty()) {
            jumpNewPageAndFinish(this, StoreActivity::class.java, nextExtras())
        } else {
            selectDeptPresenter.silentSelectDept("https://api.shop.example/user/selectSubCustomer/", storeId)
        }
    }

    override fun selectDeptSuccess() {
        PUBLIC_RECORD_APP_TIME.enterApp(intent)
        jumpNewPageAndFinish(this, MainActivity::class.java, nextExtras())
    }

    override fun silentLoginFail() {
        gotoLogin()
    }

    override fun loginFail() {
        gotoLogin()
    }

    override fun selectDeptFail() {
        gotoLogin()
    }

    override fun selectDeptSuccessError() {
        gotoLogin()
    }

    private fun gotoLogin() {
        jumpNewPageAndFinish(this, LoginActivity::class.java, nextExtras())
    }

    private fun nextExtras(): Bundle = intent.extras ?: Bundle()

    override fun onDestroy() {
        super.onDestroy()
        updatePresenter.detachView()
        loginPresenter.detachView()
        selectDeptPresenter.detachView()
    }
}
