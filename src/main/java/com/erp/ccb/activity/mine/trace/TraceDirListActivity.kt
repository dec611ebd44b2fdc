/*
 * Shows an order's logistics packages as a list of cards, or as one detail fragment when there is
 * only one package. onCreate sets the layout and attaches this activity to a TracePresenter as its
 * TraceView. doTimeTask builds the adapter over mData and requests the package list using the
 * intent's id. Results come back through the TraceView callbacks: getTraceDirListSuccess either
 * fills mData or swaps in TraceDirDetailFragment, and getTraceListMsg hides the list and shows a
 * single message instead.
 */
package com.erp.ccb.activity.mine.trace

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.erp.ccb.TDetailBean
import com.velvevo.erp.ccb.TraceDirBean
import com.velvevo.erp.ccb.TracePresenter
import com.velvevo.erp.ccb.TraceView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.clipboardUtil
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_trace_list.*

class TraceDirListActivity : BaseActivity(), TraceView {
    private val mTracePresenter = TracePresenter()
    // Backing list shared with the adapter; it is filled only on the multi-package path, so it
    // stays empty when the fragment is shown.
    private val mData = arrayListOf<TraceDirBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trace_list)
        toolbarStyle(0, "查看物流", null, null, null, true)
        // Links the presenter to this TraceView so its result callbacks reach this activity.
        mTracePresenter.attachView(this)
    }

    override fun doTimeTask() {
        val adapter = object : CommonAdapter<TraceDirBean>(false, this,
            R.layout.recycler_item_trace_dir, PUBLIC_IMAGE_LOADER, mData) {
            override fun convert(holder: ViewHolder?, item: TraceDirBean?, position: Int) {
                // The label is 1-based: position 0 shows as 包裹1:, and the same number is passed as
                // trace_index to the detail page.
                holder!!.setText(R.id.trace_index, "包裹${position + 1}:")
                holder.setText(R.id.trace_status, item!!.status)
                holder.setOnClickListener(R.id.trace_detail, View.OnClickListener { view: View ->
                    val bundle = Bundle()
                    bundle.putParcelable("trace_bean", item)
                    bundle.putInt("trace_index", position + 1)
                    jumpNewPage(this@TraceDirListActivity, TraceDirDetailActivity::class.java
                        , bundle)
                })
                holder.setText(R.id.trace_name, item.logisticsName + "：")
                holder.setText(R.id.trace_code, item.logisticsNo)
                holder.setOnClickListener(R.id.trace_copy, View.OnClickListener {
                    // Copies the tracking number of this card's package, captured from the item
                    // bound at this position.
                    clipboardUtil(item.logisticsNo)
                })
                // Needs at least one entry in details; the first entry supplies the message and
                // time shown on the card.
                holder.setText(R.id.trace_last, item.details[0].msg)
                holder.setText(R.id.trace_time, item.details[0].traceTime)
            }
        }
        recycler.recyclerView.layoutManager = GridLayoutManager(this, 1)
        recycler.recyclerView.addItemDecoration(SpaceGridLayoutDecoration(0f, false, false, false, false))
        recycler.adapter = adapter
        // The launching intent must carry an "id" extra, or the !! throws.
        mTracePresenter.getTraceDirList("http://api.example/order/supplier/trace", intent.getStringExtra("id")!!)
    }

    override fun getTraceDirListSuccess(traceList: MutableList<TraceDirBean>) {
        // A single package is shown directly in the detail fragment
        if (traceList.size == 1) {
            fragment_container.visibility = View.VISIBLE
            val orderDetailFragment = TraceDirDetailFragment()
            orderDetailFragment.traceBean = traceList[0]
            // With only one package there is nothing to number, so the index is turned off.
            orderDetailFragment.isShowIndex = false
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, orderDetailFragment).commit()
        } else {
            // Appends without clearing mData, then refreshes the list so the new cards are drawn.
            mData.addAll(traceList)
            recycler.notifyDataSetChanged()
        }
    }

    // Alternative result: the list is hidden and the first detail's message and time fill the
    // message group on a white background; details must not be empty.
    override fun getTraceListMsg(details: MutableList<TDetailBean>) {
        group_msg.visibility = View.VISIBLE
        recycler.visibility = View.GONE
        layout.setBackgroundColor(resources.getColor(com.velvevo.oss.R.color.pub_white))
        order_msg.text = details[0].msg
        order_time.text = details[0].traceTime
    }
}
