/*
 * Opens the logistics detail screen for a TraceDirBean. It reads the bean and index from the
 * intent under the keys declared beside TraceDetailActivity and hands them to the
 * TraceDirDetailFragment in the content container. That fragment then builds its views in
 * onActivityCreated.
 */
package com.erp.ccb.activity.mine.trace

import android.os.Bundle
import com.velvevo.erp.ccb.TraceDirBean
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R

class TraceDirDetailActivity : BaseActivity() {

    private fun initView() {
        // Throws if the bean extra is missing; the index defaults to 1.
        val traceBean: TraceDirBean  = intent.getParcelableExtra<TraceDirBean>(BUNDLE_TDA_TRACE_BEAN)!!
        val index                 = intent.getIntExtra(BUNDLE_TAD_TRACE_INDEX, 1)
        if (supportFragmentManager.findFragmentById(R.id.content) is TraceDirDetailFragment) {
            (supportFragmentManager.findFragmentById(R.id.content) as TraceDirDetailFragment).traceBean = traceBean
            (supportFragmentManager.findFragmentById(R.id.content) as TraceDirDetailFragment).index = index
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trace_dir_detail)
        toolbarStyle(0, title = "物流详情", isShowBack = true)
        initView()
    }

}
