/*
 * Shows a privacy settings screen with two tappable rows. Each row opens a fixed web page through
 * the shared web-view activity: one shows the privacy policy and the other the service agreement.
 * The toolbar title is set in onCreate before the listeners are attached.
 */
package com.erp.ccb.activity.mine

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.erp.ccb.activity.gotoWebviewActivity
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R

class SecretPolicActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_secret_polic)

        toolbarStyle(0, "隐私")

        initListeners()
    }

    /**
     * Both URLs are hard-coded here; changing either page means editing its row's listener.
     */
    private fun initListeners() {
        findViewById<RelativeLayout>(R.id.rl_secret_polic).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                gotoWebviewActivity(this@SecretPolicActivity, "http://mall.shop.example/privacy/privacy.html")
            }

        })

        findViewById<RelativeLayout>(R.id.rl_service_agreement).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                gotoWebviewActivity(this@SecretPolicActivity, "https://files.shop.example/attachment/service_agreement.html")
            }

        })
    }
}
