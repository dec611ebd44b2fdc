/*
 * Hosts BrandFragment as the only page of a view pager under a brand-summary toolbar, passing the
 * activity's extras on as the fragment's arguments.
 */
package com.erp.ccb.activity.analysis

import android.os.Bundle

import com.velvevo.application.base.helper.viewpager.initViewPager
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_meta_analysis.*

/**
 * 各品牌汇总
 *
 */
class MetaAnalysisActivity : BaseActivity() {


    private val brandFragment = BrandFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meta_analysis)


        toolbarStyle(0, "品牌汇总", null, null, null, true)
    }


    override fun doTimeTask() {
        // Must be set before the pager attaches the fragment, since BrandFragment reads these keys
        // in onAttach.
        brandFragment.arguments = intent.extras
        initViewPager(viewPager, toolbar_rg, supportFragmentManager, arrayListOf(brandFragment)
                , arrayListOf(toolbar_rb_left, toolbar_rb_right))
    }
}
