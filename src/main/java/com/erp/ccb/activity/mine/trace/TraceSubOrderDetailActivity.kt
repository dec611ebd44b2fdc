/*
 * Shows the products on one shipping sub-order as a paged list that grows as the user scrolls.
 * doTimeTask builds an adapter over mList, attaches it to the recycler with a load-more listener
 * and requests the first page. loadList asks the presenter for the page after mPageIndex, and
 * getTraceSubOrderDetailSuccess appends that page to mList and passes the paging totals back to
 * the recycler. The presenter is attached in onCreate so that its results come back to this
 * activity through the TraceView callbacks.
 */
package com.erp.ccb.activity.mine.trace

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.TracePresenter
import com.velvevo.erp.ccb.TraceView
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_trace_sub_order_detail.*

/**
 * 发货单明细
 */

class TraceSubOrderDetailActivity : BaseActivity(), TraceView {

    // Index of the last page the server returned; it stays 0 until the first load, so the first
    // request asks for page 1.
    private var mPageIndex = 0

    private val mTracePresenter = TracePresenter()

    // Backing list shared with the adapter; each page is appended and nothing here clears it, so
    // rows build up across load-more calls.
    private val mList = ArrayList<ProductBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trace_sub_order_detail)
        toolbarStyle(0, "发货单明细", null, null, null, true)

        // Registers this activity to receive presenter callbacks such as
        // getTraceSubOrderDetailSuccess.
        mTracePresenter.attachView(this)
    }

    override fun doTimeTask() {

        val context = this
        // The adapter keeps a reference to mList, so rows appended later show up once the recycler
        // is notified.
        val mAdapter = object : CommonAdapter<ProductBean>(this, R.layout.recycler_item_trace_sub_order_detail, PUBLIC_IMAGE_LOADER, mList) {
            override fun convert(holder: ViewHolder, t: ProductBean, position: Int) {
                holder.initImageData(R.id.item_img, t.imgUrl)
                holder.setText(R.id.item_name, t.productName)
                holder.setText(R.id.item_price, formatMoney(context, t.taxPrice))
                holder.setText(R.id.item_num, t.orderQty)
                holder.setText(R.id.adapter_send_qty, t.sendQty)
                // a negative shipped quantity hides the shipped-quantity row
                if (t.sendQty != null && t.sendQty.toInt() < 0) {
                    holder.setVisible(R.id.adapter_send_qty_tv, false)
                    holder.setVisible(R.id.adapter_send_qty, false)
                } else {
                    holder.setVisible(R.id.adapter_send_qty_tv, true)
                    holder.setVisible(R.id.adapter_send_qty, true)
                }
                holder.setItemOnClickListener(View.OnClickListener {
                    // The product page opens only when both productId and dcId are non-empty; if
                    // either is missing, a toast says the supplier has not enabled the product.
                    if (!TextUtils.isEmpty(t.productId) && !TextUtils.isEmpty(t.dcId)) {
                        gotoProduct2Activity(context, t.productId)
                    } else {
                        showToast("供货单位尚未启用该商品！")
                    }
                })
            }
        }
        recycler.recyclerView.layoutManager = LinearLayoutManager(context)
        recycler.recyclerView.addItemDecoration(LineLinearLayoutDecoration(8f, 8f))
        // Pages requested by scrolling pass false, so they load without a progress dialog.
        recycler.setAdapter(mAdapter, object : LoadMoreWrapper.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadList(false)
            }
        })

        // The first request uses the default isShowDialog of true, so a dialog is shown.
        loadList()
    }

    // Requests page mPageIndex + 1 for the sub-order id from the intent; for example, after page 2
    // has loaded the next request asks for page 3. The !! throws if the activity was started
    // without the BUNDLE_TSOD_ID extra.
    fun loadList(isShowDialog: Boolean = true) {
        mTracePresenter.getTraceSubOrderDetail("https://appapi.shop.example/order/soDcSubOrderDetail/",
                intent.getStringExtra(BUNDLE_TSOD_ID)!!, mPageIndex + 1, isShowDialog)
    }

    override fun getTraceSubOrderDetailSuccess(dataBean: PageDataBean<ProductBean>) {
        super.getTraceSubOrderDetailSuccess(dataBean)
        // Stores the returned index so the next loadList asks for the page after it.
        mPageIndex = dataBean.pageIndex
        mList.addAll(dataBean.list)
        // Passes totalPage and pageIndex so the recycler can compare them when it refreshes and
        // handles load-more.
        recycler.notifyDataSetChanged(dataBean.totalPage, dataBean.pageIndex)
    }
}
