/*
 * Renders one package's logistics details from a TraceBean that the host activity must assign
 * before onActivityCreated runs. The header fields are filled and given tap and copy actions. Rows
 * are then appended to one vertical container: the receive address first, then one row per trace
 * detail, each inflated from a layout chosen by its position in the list.
 */
package com.erp.ccb.activity.mine.trace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velvevo.erp.ccb.TraceBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.util.clipboardUtil
import com.belteno.ccb.R

class TraceDetailFragment : VelveVoFragment() {

    /**
     * Set by the host activity after the fragment is created. onActivityCreated checks
     * isInitialized, so leaving it unset skips all binding instead of throwing.
     */
    lateinit var traceBean: TraceBean

    /**
     * Package number shown in the header. The activity copies it from the intent, where it
     * defaults to 1.
     */
    var index = 0
    /**
     * When false, the header reads "包裹:" with no number.
     */
    var isShowIndex = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_trace_detail, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!this::traceBean.isInitialized){
            return
        }
        // With isShowIndex true and index 2, the header reads "包裹2:".
        findViewById<TextView>(R.id.trace_name).text = "包裹" + (if (isShowIndex) index else "") + ":"
        findViewById<TextView>(R.id.trace_status).text = traceBean.status
        PUBLIC_IMAGE_LOADER.showImage(fragment = this, imageView = findViewById(R.id.trace_img),
                imageUrl = traceBean.productImgUrl,
                loadingResId = com.velvevo.oss.R.drawable.pub_image_placeholder, failedResId = com.velvevo.oss.R.drawable.pub_image_placeholder)
        // Tapping the product image opens the sub-order detail screen for this bean's id. The !!
        // assumes the fragment is still attached when the tap happens.
        findViewById<ImageView>(R.id.trace_img).setOnClickListener { gotoTraceSubOrderDetailActivity(this.activity!!, traceBean.id) }
        findViewById<TextView>(R.id.trace_count).text = "共" + traceBean.productCount +"种商品"
        findViewById<TextView>(R.id.trace_company).text = traceBean.logisticsName
        findViewById<TextView>(R.id.trace_no).text = traceBean.logisticsNo
        findViewById<ImageView>(R.id.trace_copy_no).setOnClickListener { clipboardUtil(traceBean.logisticsNo) }
        findViewById<TextView>(R.id.trace_dc).text = traceBean.dcName
        findViewById<TextView>(R.id.trace_sub_order_code).text = traceBean.subOrderCode
        findViewById<ImageView>(R.id.trace_copy_soc).setOnClickListener { clipboardUtil(traceBean.subOrderCode) }

        // The address row is added before the loop, so it always sits above the trace rows.
        val firstView = LayoutInflater.from(activity).inflate(R.layout.layout_item_trace_first, null)
        firstView.findViewById<TextView>(R.id.value).text = traceBean.receiveAddress
        findViewById<LinearLayout>(R.id.layout_trace_detail).addView(firstView)

        (0 until traceBean.details.size)
                .forEach {
                    var traceView:View

                    // Row layout depends on position. With three details, row 0 uses the second
                    // layout, row 1 the center layout and row 2 the last layout. With a single
                    // detail, row 0 takes the second layout because that test comes first, so no
                    // last layout appears.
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

                    // When requireAppend is set, msg is used as a format string with code as its
                    // argument; otherwise msg is shown as is.
                    if (detailBean.requireAppend){
                        msg.text = String.format(detailBean.msg, detailBean.code)
                    }else{
                        msg.text = detailBean.msg
                    }
                    time.text = detailBean.traceTime

                    // Rows are appended in list order, so details appear in the order the bean
                    // holds them.
                    findViewById<LinearLayout>(R.id.layout_trace_detail).addView(traceView)

                }
    }

}
