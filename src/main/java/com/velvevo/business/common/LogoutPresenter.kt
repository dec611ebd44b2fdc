/*
 * Posts a logout request with no parameters. Only on success does it notify the view, record
 * leaving the app, unbind push for the stored store id, open the login screen and show a toast.
 */
package com.velvevo.business.common

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.gotoLoginActivity
import com.velvevo.pub.util.showToast
import com.velvevo.push.deleteAccount
import com.erp.ccb.base.PUBLIC_RECORD_APP_TIME
import com.velvevo.oss.R

class LogoutPresenter : BasePresenter<LogoutView>() {

    /**
     * isShowDialog is passed straight to the callback base class.
     */
    fun logout(url: String, isShowDialog: Boolean = true) {
        PUBLIC_NETWORK_MANAGER.post(this,url,null,object : NetworkCallbackImpl(isShowDialog, activity){

            override fun success() {
                super.success()
                mvpView.logoutSuccess()
                PUBLIC_RECORD_APP_TIME.leaveApp()
                //推送解绑租户
                deleteAccount(getSharedPreString("sp_store_id", ""))

                gotoLoginActivity(activity)

                showToast(R.string.pub_toast_msg_3)
            }

        })
    }
}
