/*
 * Shows a static red-bean rules screen; it only inflates its layout and sets the toolbar title.
 */
package com.erp.ccb.activity.mine.redbeans

import android.os.Bundle

import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R

/**
 * 功能：小红豆规则
 */
class RedBeansRulesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_beans_rules)
        toolbarStyle(0, "小红豆规则")
    }

}
