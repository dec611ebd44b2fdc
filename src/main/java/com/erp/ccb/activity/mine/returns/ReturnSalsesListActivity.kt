/*
 * Shows a paged list of return and after-sales records, limited to the order id passed in the
 * intent when that id is not empty, and to the filter code returned by the filter screen. initData
 * builds the outer adapter over the shared `list`, giving each row its own horizontal image strip.
 * It connects load-more, pull-to-refresh and the network retry button to loadList, then loads the
 * first page. loadList asks ReturnPresenter for page pageIndex + 1; its callback replaces the list
 * when the server reports page 1 and appends to it otherwise. isClickOther is the shared flag that
 * sends the next request back to page 1.
 */
package com.erp.ccb.activity.mine.returns

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ReturnInfo
import com.velvevo.erp.ccb.ReturnPresenter
import com.velvevo.erp.ccb.ReturnView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageForResult
import com.erp.ccb.activity.mine.returns.del.DelReturnCheckInfoActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R

class ReturnSalsesListActivity : BaseActivity(), ReturnView {


    /**
     * Cleared only inside the loadList response callback, so it stays set until a reply arrives.
     */
    private var isClickOther: Boolean = false
    /**
     * Holds the last page number reported by the server, or 0 before any reply. Requests ask for
     * pageIndex + 1, so 0 asks for page 1, and after page 2 arrives the next load-more asks for
     * page 3.
     */
    private var pageIndex: Int = 0
    private val mReturnPresenter = ReturnPresenter()

    /**
     * orderId 进入页面时传进来的订单id
     * code   筛选页面返回的筛选条件
     * isClickOther 为true时从第一页重新加载, 比如刷新, 筛选, 收到更新通知
     */
    private var orderId = ""
    private var code = ""


    /**
     * The outer adapter holds this same list object, and loadList changes it in place before
     * notifying the view, so it must never be reassigned.
     */
    private val list = ArrayList<ReturnInfo>()


    override fun orderDetailListSuccess(list: List<ProductBean>, returnNum: String) {
        super.orderDetailListSuccess(list, returnNum)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_sales_list)

        // The "id" extra is required and `!!` throws if the caller leaves it out. An empty id
        // means no order filter, and the title below depends on that.
        orderId = intent.getStringExtra("id")!!
        toolbarStyle(
            1,
            if (orderId.isNotEmpty()) "售后单" else "退换/售后",
            "筛选",
            null,
            null,
            true
        )

        initData()
        initListeners()
    }

    private fun initListeners() {
        // 点击筛选, 跳转到筛选页面
        findViewById<TextView>(R.id.toolbar_text).setOnClickListener {

            val bundle = Bundle()
            bundle.putString("code", code)
            jumpNewPageForResult(
                this@ReturnSalsesListActivity,
                ReturnSalesFilterActivity::class.java,
                bundle,
                1
            )
        }
    }


    private fun initData() {

        mReturnPresenter.attachView(this)


        val commonAdapter = object : CommonAdapter<ReturnInfo>(
            this,
            R.layout.recycler_item_return_salse,
            PUBLIC_IMAGE_LOADER,
            list
        ) {
            override fun convert(holder: ViewHolder?, t: ReturnInfo?, position: Int) {

                // Each bound item is assumed non-null, because `t!!` throws otherwise.
                holder?.setText(R.id.return_code, t!!.returnCode)
                holder?.setText(R.id.return_num, "共计${t!!.retrunNum}件")
                holder?.setText(R.id.return_status, t!!.returnStatusName)
                holder?.setText(R.id.return_type_name, t!!.returnTypeName)
                holder?.setText(
                    R.id.return_price,
                    formatMoney(
                        this@ReturnSalsesListActivity,
                        t!!.returnAmount
                    )
                )

                // 图片列表
                val recyclerView =
                    holder?.getView(R.id.recyclerView) as androidx.recyclerview.widget.RecyclerView?

                // 图片列表
                val lAdapter = object : CommonAdapter<String>(
                    this@ReturnSalsesListActivity,
                    R.layout.recycler_item_return_image,
                    PUBLIC_IMAGE_LOADER,
                    t!!.imgUrls
                ) {
                    // Each URL becomes one image cell; a null URL is passed through to
                    // initImageData unchanged.
                    override fun convert(holder: ViewHolder?, imgurl: String?, position: Int) {

                        holder?.initImageData(R.id.image, imgurl)
                    }
                }
                //图片列表
                recyclerView?.layoutManager =
                    LinearLayoutManager(
                        this@ReturnSalsesListActivity,
                        LinearLayoutManager.HORIZONTAL,
                        false
                    )
                recyclerView?.overScrollMode =
                    androidx.recyclerview.widget.RecyclerView.OVER_SCROLL_NEVER
                // A new inner adapter and layout manager are created on every bind, so a recycled
                // row's strip shows only the current item's imgUrls.
                recyclerView?.adapter = lAdapter
                holder?.setOnClickListener(R.id.return_detail_btn) {
                    val bundle = Bundle()
                    // Only returnId is passed on; the detail screens load the rest themselves.
                    bundle.putString("returnId", t!!.returnId) // 退货单
                    // orderType 为 "1" 时进入 DelReturnCheckInfoActivity, 其余进入 DirReturnCheckInfoActivity
                    if (t.orderType != null) {

                        if (t.orderType == "1") {
                            jumpNewPage(
                                this@ReturnSalsesListActivity,
                                DelReturnCheckInfoActivity::class.java,
                                bundle
                            )
                        } else {
                            jumpNewPage(
                                this@ReturnSalsesListActivity,
                                DirReturnCheckInfoActivity::class.java,
                                bundle
                            )
                        }
                    } else {
                        jumpNewPage(
                            this@ReturnSalsesListActivity,
                            DirReturnCheckInfoActivity::class.java,
                            bundle
                        )
                    }
                }
            }

        }

        // A one-column grid, which lays rows out like a vertical list.
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager =
            GridLayoutManager(this, 1)
        findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(
            SpaceGridLayoutDecoration()
        )
        findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(
            commonAdapter,
            object : LoadMoreWrapper.OnLoadMoreListener {
                // Load-more does not touch isClickOther, so it asks for the page after the last
                // one received, and no progress dialog is shown.
                override fun onLoadMoreRequested() {
                    loadList(false)
                }
            })

        // 设置可以刷新了
        findViewById<VelveVoRecyclerView>(R.id.recycler).isEnabled = true

        findViewById<VelveVoRecyclerView>(R.id.recycler).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The flag must be set before the call so that loadList resets pageIndex to 0 and
                // asks for page 1.
                isClickOther = true
                loadList(false)
            }
        })
        findViewById<VelveVoRecyclerView>(R.id.recycler).networkFail.setOnReloadListener(object :
            View.OnClickListener {
            override fun onClick(p0: View?) {
                // Retry keeps the current isClickOther and pageIndex, so it asks again for the
                // page that was requested before, this time with a dialog.
                loadList()
            }

        })
        // First load: pageIndex is 0, so this asks for page 1.
        loadList()
    }

    /**
     * isShowDialog is passed straight to the presenter. It is true for the first load, retry,
     * notifications and filter changes, and false for refresh and load-more.
     */
    private fun loadList(isShowDialog: Boolean = true) {
        // 从第一页重新加载
        if (isClickOther) {
            pageIndex = 0
        }

        mReturnPresenter.returnSalesList(
            "http://appapi.shop.example/salesReturn/oc/dc/list",
            orderId, code, pageIndex + 1, isShowDialog = isShowDialog
        ) {
            isClickOther = false
            // The server's page number replaces the local one, so the next request follows from
            // what was actually returned.
            pageIndex = it.pageIndex

            // Page 1 replaces all rows, which drops stale rows after a refresh or a filter change.
            if (pageIndex == 1) {

                list.clear()
                list.addAll(it.datas)

                findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged(
                    it.totalPage, pageIndex
                )
            } else {
                // Rows are inserted after the existing ones. For example, with 10 rows shown and
                // 10 more arriving, positionStart is 10 and the count is 10.
                val positionStart = list.size
                list.addAll(it.datas)
                findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemRangeInserted(
                    it.totalPage,
                    pageIndex,
                    positionStart,
                    it.datas.size
                )
            }
        }
    }

    override fun receive(
        type: String,
        list: List<String>?,
        orderQty: String,
        index: Int,
        any: Any?
    ) {
        super.receive(type, list, orderQty, index, any)
        // Only this notification type triggers a reload from page 1; every other type is handled
        // by super alone.
        when (type) {
            "NOTIFY_CHANGE_RETURN_SALSES_LIST" -> {
                isClickOther = true
                loadList()
            }
        }

    }


    /**
     * Shows the filter label in red while a filter code is active, and in the normal label colour
     * when the code is empty.
     */
    private fun checkFilterTextColor() {
        if(!TextUtils.isEmpty(code)){
            findViewById<TextView>(R.id.toolbar_text).setTextColor(resources.getColor(R.color.colorRed))
        }else{
            findViewById<TextView>(R.id.toolbar_text).setTextColor(resources.getColor(R.color.label_text))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data leaves code and list unchanged.
        if (data == null) {
            return
        }
        when (requestCode) {
            1 -> {

                // The "code" extra must be present, because `!!` throws otherwise. An empty code
                // removes the filter, and the list reloads from page 1 either way.
                code = data.getStringExtra("code")!!
                checkFilterTextColor()
                isClickOther = true
                loadList()
            }
        }

    }

}
