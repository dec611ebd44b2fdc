/*
 * Shows the cancellation agreement text from its layout; the only other work is setting the
 * toolbar title.
 */
package com.erp.ccb.activity.mine.logout

import android.os.Bundle

import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R

class LogoutApplyNoticeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout_apply_notice)
        toolbarStyle(0, title = "《青松注销协议》")
    }
}
