/*
 * Shows a paged, filterable list of pre-orders and renders each row with a status badge, up to
 * four thumbnails and summary fields. Filter values live in fields and are sent with every page
 * request made through the presenter. A refresh, resetLoadList with changed filters, or a
 * "change_pre_order_apply" message sets isClickOther, so the next loadList restarts at page 1. The
 * presenter answers through preOrdApplyListSuccess, which replaces the list for page 1 and appends
 * for later pages, or through preOrdApplyListFail. The view is attached to the presenter in
 * onAttach and detached in onDetach, so requests and callbacks belong between those two calls.
 */
package com.erp.ccb.activity.mine.preManager

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.PreManagerPresenter
import com.velvevo.erp.ccb.PreOrdDetailBean
import com.velvevo.erp.ccb.PreOrderView
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R

/**
 * 预订单申请
 */
class PreOrdApplyFragment : VelveVoFragment(), PreOrderView {

    /**
     * When true, the next loadList resets pageIndex to 0 so that page 1 is requested. Only a
     * successful load clears it, so after a failed restart the following load still starts from
     * page 1.
     */
    private var isClickOther = false
    /**
     * Last page index reported by the server; loadList asks for pageIndex + 1, so after page 2 has
     * loaded, load-more requests page 3.
     */
    private var pageIndex = 0
    private val preOrderPresenter = PreManagerPresenter()
    ///订单类型，取自参数 sendType，为"2"时不按状态筛选
    private lateinit var orderType: String
    private var createEmpName = ""
    private var preOrderCode = ""
    private var begDate = ""
    private var endDate = ""
    /**
     * Default status filter, cleared to an empty string when orderType is "2"; getBundle leaves an
     * empty status out.
     */
    private var status: String = "-1"
    /**
     * Backing list shared with the row adapter and changed in place by the success callback, so
     * the adapter sees every update.
     */
    private val list = arrayListOf<PreOrdDetailBean>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        preOrderPresenter.attachView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pre_ord_apply, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Throws if the arguments or the "sendType" entry are missing, so the fragment must be
        // created with that argument.
        orderType = arguments!!.getString("sendType")!!

        if (orderType == "2") status = ""

        val adapter: CommonAdapter<PreOrdDetailBean> = object : CommonAdapter<PreOrdDetailBean>(activity, R.layout.recycler_item_pre_order_apply,
                PUBLIC_IMAGE_LOADER, list) {
            override fun convert(holder: ViewHolder, t: PreOrdDetailBean, position: Int) {
                //名称
                holder.setText(R.id.item_adapter_pre_order_name, t.reserveName)
                //状态
                val vStatus = holder.getView(R.id.item_adapter_pre_order_send_status) as TextView

                ///状态：0保存，1发送，3审核，4退回，12撤回，其余不显示
                val vRecord = holder.getView(R.id.item_adapter_pre_order_send_record) as RelativeLayout
                // Each known status sets its own badge image; only status 3 also shows the record
                // area.
                when ((t.status)) {
                    0 -> {
                        vStatus.setBackgroundResource(R.mipmap.pre_order_status_save)
                        vStatus.visibility = View.VISIBLE
                        vRecord.visibility = View.GONE
                    }
                    1 -> {
                        vStatus.setBackgroundResource(R.mipmap.pre_order_status_send)
                        vStatus.visibility = View.VISIBLE
                        vRecord.visibility = View.GONE
                    }
                    3 -> {
                        vStatus.setBackgroundResource(R.mipmap.pre_order_status_check)
                        vStatus.visibility = View.VISIBLE
                        vRecord.visibility = View.VISIBLE
                        vRecord.setOnClickListener {
                        }
                    }
                    4 -> {//退回
                        vStatus.setBackgroundResource(R.mipmap.pre_order_status_return)
                        vStatus.visibility = View.VISIBLE
                        vRecord.visibility = View.GONE
                    }
                    12 -> {//撤回
                        vStatus.setBackgroundResource(R.mipmap.pre_order_status_revoke)
                        vStatus.visibility = View.VISIBLE
                        vRecord.visibility = View.GONE
                    }
                    else -> {
                        vStatus.visibility = View.GONE
                        vRecord.visibility = View.GONE
                    }
                }

                //图片，最多显示4张
                val recyclerView = holder.getView(R.id.item_recycler) as RecyclerView
                // Caps thumbnails at four, e.g. six URLs show indices 0 to 3; subList is a view
                // onto imgUrls and not a copy.
                val subImageList = if (t.imgUrls.size <= 4) t.imgUrls else t.imgUrls.subList(0, 4)

                // A new image adapter is built on every bind; tapping a thumbnail opens the same
                // detail page, with the same keys, as tapping the row.
                val imagesAdapter = object : CommonAdapter<String>(activity, R.layout.recycler_item_image,
                        PUBLIC_IMAGE_LOADER, subImageList) {
                    override fun convert(holder: ViewHolder, url: String, position: Int) {
                        holder.initImageData(R.id.image, url)
                        holder.setItemOnClickListener(View.OnClickListener {
                            val bundle = Bundle()
                            bundle.putString("preOrderId", t.id)
                            bundle.putString("reserveId", t.reserveId)
                            jumpNewPage(activity, PreOrderDetailActivity::class.java, bundle)
                        })
                    }
                }

                // A horizontal strip with overscroll disabled, so the thumbnails scroll sideways
                // inside the vertical list.
                recyclerView.layoutManager = LinearLayoutManager(activity,
                        LinearLayoutManager.HORIZONTAL, false)
                recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
                recyclerView.adapter = imagesAdapter


                //品项
                holder.setText(R.id.adapter_order_send_num, "共${t.totalCount}种")
                //单号
                holder.setText(R.id.item_adapter_pre_order_send_id, t.code)
                //订金
                holder.setText(R.id.imte_adapter_order_send_amount, formatMoney(activity, t.totalDepositAmount))
                //时间
                holder.setText(R.id.item_adapter_pre_order_send_time, t.createTime)
                // Passes the pre-order id and reserveId to the detail page.
                holder.setItemOnClickListener(View.OnClickListener {
                    val bundle = Bundle()
                    bundle.putString("preOrderId", t.id)
                    bundle.putString("reserveId", t.reserveId)
                    jumpNewPage(activity, PreOrderDetailActivity::class.java, bundle)
                })
            }
        }

        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).let {

            // A grid with one column behaves as a plain vertical list.
            it.recyclerView.layoutManager = GridLayoutManager(activity, 1)

            requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
                    .recyclerView.addItemDecoration(
                    SpaceGridLayoutDecoration(0f))


            // Load-more requests the next page without a dialog; isClickOther is untouched, so
            // results are appended.
            requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
                    .setAdapter(adapter, LoadMoreWrapper.OnLoadMoreListener {
                        loadList(false)
                    })

            requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).isEnabled = true

            requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
                    .setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
                        // Pull-to-refresh forces a restart at page 1, without a dialog.
                        isClickOther = true
                        loadList(false)
                    })

            //重新加载
            requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
                    .networkFail
                    .setOnReloadListener(View.OnClickListener { loadList() })
        }

        // First load shows a dialog; pageIndex is 0 here, so page 1 is requested.
        loadList()
    }

    /**
     * Packs the current filters into a Bundle; status is added only when non-empty.
     */
    fun getBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("createEmpName", createEmpName)
        bundle.putString("preOrderCode", preOrderCode)

        bundle.putString("begDate", begDate)
        bundle.putString("endDate", endDate)
        if (status.isNotEmpty()) {
            bundle.putString("status", status)
        }
        return bundle
    }

    /**
     * Each filter that differs from the stored value is saved and marks isClickOther, so the list
     * restarts at page 1. If nothing changed, loadList requests the page after pageIndex, e.g.
     * page 3 after page 2. Leaving out lStatus clears the status filter.
     */
    fun resetLoadList(
            lName: String,
            lCode: String,
            lStart: String,
            lEnd: String,
            lStatus: String = "") {
        if (createEmpName != lName) {
            isClickOther = true
            createEmpName = lName
        }
        if (preOrderCode != lCode) {
            isClickOther = true
            preOrderCode = lCode
        }

        if (begDate != lStart) {
            isClickOther = true
            begDate = lStart
        }
        if (endDate != lEnd) {
            isClickOther = true
            endDate = lEnd
        }
        if (status != lStatus) {
            isClickOther = true
            status = lStatus
        }

        loadList()
    }

    /**
     * Only "change_pre_order_apply" is handled here; it reloads from page 1 with a dialog.
     */
    override fun receive(type: String, list: MutableList<String>?,
                         orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        when (type) {
            "change_pre_order_apply" -> {
                isClickOther = true
                loadList()
            }
        }
    }

    /**
     * Sends every current filter with the page number; the result arrives through the success or
     * fail callback.
     */
    private fun loadList(isShowDialog: Boolean = true) {
        if (isClickOther) pageIndex = 0
        preOrderPresenter.preOrdApplyList("http://api.example/reserve/orderList/", pageIndex + 1, sendType = orderType,
                preOrderCode = preOrderCode, begDate = begDate, endDate = endDate, createEmpName = createEmpName,
                status = status, isShowDialog = isShowDialog)
    }

    /**
     * pageIndex is taken from the response, not from the request. Page 1 replaces the list; later
     * pages append, e.g. 20 rows plus a page of 10 inserts 10 items starting at position 20.
     */
    override fun preOrdApplyListSuccess(pageDataBean: PageDataBean<PreOrdDetailBean>) {
        super.preOrdApplyListSuccess(pageDataBean)
        isClickOther = false
        pageIndex = pageDataBean.pageIndex
        if (pageIndex == 1) {
            list.clear()
            list.addAll(pageDataBean.list)
            requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
                    .notifyDataSetChanged(pageDataBean.totalPage, pageIndex)
        } else {
            val preIndex = list.size
            list.addAll(pageDataBean.list)
            requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
                    .notifyItemRangeInserted(pageDataBean.totalPage, pageIndex, preIndex, pageDataBean.list.size)
        }
    }

    /**
     * Passes isClickOther to the view, which is still true when the failed load was a restart.
     */
    override fun preOrdApplyListFail() {
        super.preOrdApplyListFail()
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
                .failure(isClickOther)
    }

    /**
     * Detaches the view from the presenter, matching the attach call in onAttach.
     */
    override fun onDetach() {
        super.onDetach()
        preOrderPresenter.detachView()
    }
}
