/*
 * Sets up a screen that inflates its layout and applies toolbar style 0 with a fixed title.
 */
package com.erp.ccb.activity.msg

import android.os.Bundle

import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R

class ChatMsgActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_msg)
        toolbarStyle(0, title = "客服消息")

    }
}
