/*
 * Renders a reduced logistics view from a TraceDirBean assigned by the host activity. The header
 * carries only the package number, status, carrier and tracking number, with a copy action, and
 * has no image, counts or sub-order fields. Below it, a vertical container receives the
 * receive-address row and then one row per trace detail, using the same position-based layout
 * choice as TraceDetailFragment.
 */
package com.erp.ccb.activity.mine.trace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velvevo.erp.ccb.TraceDirBean
import com.velvevo.pub.VelveVoFragment
import com.erp.ccb.util.clipboardUtil
import com.belteno.ccb.R

class TraceDirDetailFragment : VelveVoFragment() {

    lateinit var traceBean: TraceDirBean

    var index = 0
    var isShowIndex = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_trace_dir_detail, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without a bean assigned before onActivityCreated, nothing is bound and the layout stays
        // as inflated.
        if (!this::traceBean.isInitialized){
            return
        }
        findViewById<TextView>(R.id.trace_name).text = "包裹" + (if (isShowIndex) index else "") + ":"
        findViewById<TextView>(R.id.trace_status).text = traceBean.status
        // A full-width colon is appended to the carrier name here, unlike on the other detail
        // screen.
        findViewById<TextView>(R.id.trace_company).text = traceBean.logisticsName +"："
        findViewById<TextView>(R.id.trace_no).text = traceBean.logisticsNo
        findViewById<ImageView>(R.id.trace_copy_no).setOnClickListener { clipboardUtil(traceBean.logisticsNo) }

        // One variable holds the address row first and is then reassigned for each trace row. Each
        // view is added before the next inflation replaces it.
        var traceView:View
        traceView = LayoutInflater.from(activity).inflate(R.layout.layout_item_trace_first, null)
        traceView.findViewById<TextView>(R.id.value).text = traceBean.receiveAddress
        findViewById<LinearLayout>(R.id.layout_trace_detail).addView(traceView)

        (0 until traceBean.details.size)
                .forEach {
                    // With one detail, only the second layout is used. With two, the second and
                    // last layouts appear, so the center layout needs three or more details.
                    if (it==0){
                        traceView = LayoutInflater.from(activity).inflate(R.layout.layout_item_trace_second, null)
                    }else if(it == traceBean.details.lastIndex){
                        traceView = LayoutInflater.from(activity).inflate(R.layout.layout_item_trace_last, null)
                    }else{
                        traceView = LayoutInflater.from(activity).inflate(R.layout.layout_item_trace_center, null)
                    }

                    val detailBean = traceBean.details[it]
                    val msg = traceView.findViewById<TextView>(R.id.value)
                    val time = traceView.findViewById<TextView>(R.id.time)

                    // msg serves as a format string filled with code only when requireAppend is
                    // set.
                    if (detailBean.requireAppend){
                        msg.text = String.format(detailBean.msg, detailBean.code)
                    }else{
                        msg.text = detailBean.msg
                    }
                    time.text = detailBean.traceTime

                    findViewById<LinearLayout>(R.id.layout_trace_detail).addView(traceView)

                }
    }

}
