/*
 * Micro-store home screen: after the layout and toolbar are set, a single click listener opens the
 * platform product list page.
 */
package com.erp.ccb.activity.mine.microStore

import android.os.Bundle

import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_mic_main.*

class MicMainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mic_main)
        toolbarStyle(9, "微店")
        initListeners()
    }

    private fun initListeners() {
        // The tap passes only this activity and the target class to jumpNewPage.
        mic_main_xhm_pro_cl.setOnClickListener {
            jumpNewPage(this@MicMainActivity, MicPlatformProListActivity::class.java)
        }
    }
}
