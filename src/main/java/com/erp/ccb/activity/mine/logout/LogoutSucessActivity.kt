/*
 * Final stage of account cancellation: leaving this screen, by its button or through clickBack,
 * clears the stored user identity. It also passes LOGOUT_SUCESS to notifyReceivers so the earlier
 * cancellation screens finish.
 */
package com.erp.ccb.activity.mine.logout

import android.os.Bundle

import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.putSharedPreString
import com.velvevo.push.deleteAccount
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.base.PUBLIC_RECORD_APP_TIME
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_logout_sucess.*

class LogoutSucessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout_sucess)
        toolbarStyle(0, title = "《青松注销协议》")
        confirm.setOnClickListener {
            clickBack()
        }
    }

    override fun clickBack() {
        PUBLIC_RECORD_APP_TIME.leaveApp()
        putSharedPreString("sp_user_code", "")
        putSharedPreString("sp_user_id", "")
        putSharedPreString("sp_user_phone", "")
        // The store id is read here and passed to deleteAccount; it is not among the preferences
        // cleared above.
        deleteAccount(getSharedPreString("sp_store_id", ""))
        notifyReceivers(LOGOUT_SUCESS)
        super.clickBack()
    }
}
