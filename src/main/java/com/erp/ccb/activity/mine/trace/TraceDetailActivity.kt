/*
 * Opens a package's logistics detail screen. It reads a required TraceBean and an index from the
 * intent and hands both to the TraceDetailFragment in the content container, which must already
 * exist once setContentView has inflated the layout. If that container holds no such fragment,
 * nothing is passed on.
 */
package com.erp.ccb.activity.mine.trace

import android.os.Bundle
import com.velvevo.erp.ccb.TraceBean
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R

const val BUNDLE_TDA_TRACE_BEAN = "trace_bean"
const val BUNDLE_TAD_TRACE_INDEX = "trace_index"

class TraceDetailActivity : BaseActivity() {

    private fun initView() {
        // The !! throws if the bean extra is absent, while a missing index falls back to 1.
        val traceBean: TraceBean  = intent.getParcelableExtra<TraceBean>(BUNDLE_TDA_TRACE_BEAN)!!
        val index            = intent.getIntExtra(BUNDLE_TAD_TRACE_INDEX, 1)
        if (supportFragmentManager.findFragmentById(R.id.content) is TraceDetailFragment) {
            (supportFragmentManager.findFragmentById(R.id.content) as TraceDetailFragment).traceBean = traceBean
            (supportFragmentManager.findFragmentById(R.id.content) as TraceDetailFragment).index = index
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trace_detail)
        toolbarStyle(0, title = "物流详情", isShowBack = true)
        initView()
    }

}
