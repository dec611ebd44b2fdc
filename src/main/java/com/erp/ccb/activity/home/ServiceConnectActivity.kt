/*
 * Shows a customer-service screen with two choices: calling a service phone number or opening a
 * chat. The number comes from shared preferences, with a fallback. Tapping the phone choice first
 * shows a confirmation dialog, and only its confirm button leads on to the dialer.
 */
package com.erp.ccb.activity.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.getSharedPreString
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.openQwChat
import com.belteno.ccb.R

class ServiceConnectActivity : BaseActivity() {
    override fun doTimeTask() {}
    /**
     * Read once when the activity object is built, so a later change to the preference applies
     * only to a new instance.
     */
    val telPhone = getSharedPreString("SP_SERVER_PHONE", "4000000000")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_connect)
        toolbarStyle(0, "示例商城", null, null, null, true)

        val csTypePhone = findViewById<ConstraintLayout>(R.id.cs_type_phone)
        csTypePhone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                createMsgDialog(
                    this@ServiceConnectActivity,
                    "联系客服",
                    "呼叫客服电话($telPhone)",
                    false,
                    null,
                    object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            // ACTION_DIAL opens the dialer with the number filled in. The user
                            // still places the call.
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$telPhone"))
                            startActivity(intent)
                        }
                    }
                )
            }
        })

        val csTypeChat = findViewById<ConstraintLayout>(R.id.cs_type_chat)
        csTypeChat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openQwChat()
            }
        })
    }
}
