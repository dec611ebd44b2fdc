/*
 * Second stage of account cancellation: the user must tick the agreement checkbox before Next
 * opens the reason-selection screen, and the notice link opens the agreement text. The screen
 * finishes itself when the cancellation-success type arrives through receive.
 */
package com.erp.ccb.activity.mine.logout

import android.os.Bundle

import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_logout_apply.*

/*** 文 件 名: LogoutApplyActivity <br></br>
 * 功 能 描 述: 账号注销申请<br></br>
 */
class LogoutApplyActivity : BaseActivity() {

    // Only LOGOUT_SUCESS, the type LogoutSucessActivity passes to notifyReceivers, is handled; any
    // other type is ignored.
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        when (type) {
            LOGOUT_SUCESS -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout_apply)
        toolbarStyle(0, title = "注销申请")
        initListeners()
        initData()
    }

    private fun initListeners() {
        logout_apply_notion.setOnClickListener {
            jumpNewPage(this, LogoutApplyNoticeActivity::class.java)
        }
        // Next's enabled state mirrors the checkbox, so unticking it disables Next again.
        logout_apply_notion_iv.setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(isChecked: Boolean) {
                next.isEnabled = isChecked
            }
        })
        next.setOnClickListener {
            jumpNewPage(this, LogoutReasonSelectActivity::class.java)
        }
    }

    private fun initData() {

    }
}
