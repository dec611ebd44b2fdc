/*
 * Shows a paged, pull-to-refresh list of delivery orders, fetched through DeliveryOrderPresenter
 * and drawn by a CommonAdapter into a VelveVoRecyclerView. The filter fields are kept as state.
 * When resetLoadList, a refresh or a "change_order_delivery" message changes them, isClickOther is
 * set, which makes loadList restart at page 1. orderListSuccess then either replaces or appends to
 * the shared list, depending on the page index the server returns. The presenter is attached in
 * onAttach and detached in onDetach. Each row can confirm receipt, which marks that row's status
 * as 13 locally.
 */
package com.erp.ccb.activity.mine.delivery

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.velvevo.erp.ccb.DeliveryOrderPresenter
import com.velvevo.erp.ccb.DeliveryOrderView
import com.velvevo.erp.ccb.OrderListBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.createMsgDialog
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R

class DeliveryDeliveryOrderFragment : VelveVoFragment(), DeliveryOrderView {
    /**
     * 判断数据是否发生变化
     */
    private var isClickOther = false
    /**
     * 翻页索引
     */
    private var pageIndex = 0
    /**
     * 创建人
     */
    private var createEmpName = ""
    /**
     * 编码
     */
    private var code = ""
    /**
     * 开始时间
     */
    private var begDate = ""
    /**
     * 结束时间
     */
    private var endDate = ""
    /**
     * 订单状态
     */
    private var status = ""
    /**
     * 数据列表
     */
    private val list = ArrayList<OrderListBean>()
    /**
     * 订单 Presenter
     */
    private val deliveryOrderPresenter = DeliveryOrderPresenter()
    /**
     * Read from the "sendType" argument in onActivityCreated. The value "1" makes status start at
     * "-1" and changes how isFilterd answers; the value "2" makes each successful load update the
     * activity's tab text. Being lateinit, it throws if read before onActivityCreated.
     */
    lateinit var orderType: String
    /**
     * 视图是否已创建
     */
    private var isCheckFilter = false

    /**
     * Recolours the toolbar only once isCheckFilter is true, that is after onActivityCreated has
     * set orderType, which checkFilterTextColor needs through isFilterd.
     */
    override fun change() {
        if (isCheckFilter) {
            checkFilterTextColor()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        deliveryOrderPresenter.attachView(this)
    }

    /**
     * Only the "change_order_delivery" type is handled here; it forces a reload from the first
     * page. Every other type goes only to the superclass.
     */
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        when (type) {
            "change_order_delivery" -> {
                isClickOther = true
                loadList()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery_order, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCheckFilter = true
        // Throws if the arguments or the "sendType" string are missing.
        orderType = arguments!!.getString("sendType")!!
        // For type "1", status defaults to "-1", which isFilterd treats as unfiltered, so the
        // toolbar text stays in its normal colour until another status is chosen.
        if (orderType == "1") {
            status = "-1"
        }

        val adapter = object : CommonAdapter<OrderListBean>(activity, R.layout.recycler_item_order, PUBLIC_IMAGE_LOADER, list) {
            override fun convert(holder: ViewHolder?, t: OrderListBean?, position: Int) {
                holder?.setText(R.id.item_order, t!!.code)
                // Keeps only the part before the first space, so "day time" shows as "day". Empty
                // values, and values with no space, are shown unchanged.
                holder?.setText(R.id.item_time, if (t!!.createTime.isNullOrEmpty() || !t.createTime.contains(" ")) t.createTime else t.createTime.split(" ")[0])
                holder?.setText(R.id.item_person, t!!.createEmpName)
                holder?.setText(R.id.item_price, formatMoney(activity, t!!.totalAmount))
                holder?.setText(R.id.adapter_order_send_num, "共" + t!!.totalQty + "种")
                /**
                 * 确认收货
                 */
                holder?.setOnClickListener(R.id.my_order_receive_good, View.OnClickListener {p0 ->
                    createMsgDialog(activity,"温馨提示","确定收到货了吗？",false,null,View.OnClickListener {
                        // Runs only after the dialog's confirm button is pressed. The callback
                        // sets this row's status to 13 and redraws the list, so the row switches
                        // to the received icon and hides the button without reloading from the
                        // server.
                        deliveryOrderPresenter.comfirmReceipt("http://api.example/order/soDcOrderConfirmed/",t!!.id,{
                            t!!.status = 13
                            requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged()
                        })
                    })
                })

                /**
                 * 按订单状态显示状态图标和确认收货按钮
                 */
                holder?.setVisible(R.id.my_order_receive_good,false)
                // The receive button was hidden just above, so a recycled row never keeps it; only
                // status 6 shows it again. Status 0 hides the icon, and statuses 1, 3, 4, 6, 12
                // and 13 each set their own icon.
                when(t!!.status){
                    0->{
                        holder?.setVisible(R.id.item_img,false)
                    }
                    1->{
                        holder?.setVisible(R.id.item_img,true)
                        holder?.setVisible(R.id.my_order_receive_good,false)
                        holder?.setImageResource(R.id.item_img, R.mipmap.adapter_order_status_has_commit)
                    }
                    3->{
                        holder?.setVisible(R.id.item_img,true)
                        holder?.setVisible(R.id.my_order_receive_good,false)
                        holder?.setImageResource(R.id.item_img, R.mipmap.adapter_order_status_wait_send)
                    }
                    6->{
                        holder?.setVisible(R.id.item_img,true)
                        holder?.setVisible(R.id.my_order_receive_good,true)
                        holder?.setImageResource(R.id.item_img, R.mipmap.adapter_order_status_has_send)
                    }
                    4->{
                        holder?.setVisible(R.id.item_img,true)
                        holder?.setImageResource(R.id.item_img, R.drawable.adapter_order_status_return)
                    }
                    12->{
                        holder?.setVisible(R.id.item_img,true)
                        holder?.setImageResource(R.id.item_img, R.drawable.adapter_order_status_revoke)
                    }
                    13->{
                        holder?.setVisible(R.id.item_img,true)
                        holder?.setVisible(R.id.my_order_receive_good,false)
                        holder?.setImageResource(R.id.item_img, R.mipmap.order_receive_ok)
                    }
                }

                // The thumbnail strip gets at most the first four image URLs; for example, six
                // URLs show the first four.
                val itemRecycler = holder?.getView(R.id.item_recycler) as RecyclerView?
                val imgList = if (t.imgUrls.size <= 4) t.imgUrls else t.imgUrls.subList(0, 4)
                // Tapping a thumbnail opens the same detail screen as tapping the row, passing the
                // order id, orderType and the row's current status.
                val lAdapter = object : CommonAdapter<String>(activity, R.layout.recycler_item_image, PUBLIC_IMAGE_LOADER, imgList) {
                    override fun convert(holder: ViewHolder?, imgurl: String?, position: Int) {
                        holder?.initImageData(R.id.image, imgurl)
                        holder?.setItemOnClickListener(View.OnClickListener {
                            (activity as DeliveryOrderActivity).gotoOrdDetailActivity(t.id,orderType,t.status)
                        })
                    }
                }
                // A new horizontal layout manager and adapter are set on every bind, so a recycled
                // holder always shows the images of the order now bound to it.
                itemRecycler?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                itemRecycler?.overScrollMode = View.OVER_SCROLL_NEVER
                itemRecycler?.adapter = lAdapter
                holder?.setItemOnClickListener(View.OnClickListener {
                    (activity as DeliveryOrderActivity).gotoOrdDetailActivity(t.id,orderType,t.status)
                })
            }
        }
        // One-column grid with zero-width spacing, so the list behaves as a plain vertical list.
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager = GridLayoutManager(activity, 1)
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.addItemDecoration(SpaceGridLayoutDecoration(0f, false, false, false, false))
        // Load-more requests the next page, without a dialog. isClickOther is normally false here,
        // so loadList asks for pageIndex + 1.
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).setAdapter(adapter, object : LoadMoreWrapper.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadList(false)
            }
        })
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).setEnabled(true)
        // Pull-to-refresh sets isClickOther, so loadList resets paging and fetches page 1 without
        // a dialog.
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                isClickOther = true
                loadList(false)
            }
        })
        // Retry after a network failure shows the dialog. It restarts at page 1 only while
        // isClickOther is still true.
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).networkFail.setOnReloadListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                loadList()
            }
        })
        // First load; pageIndex is 0 here, so page 1 is requested.
        loadList()
    }

    /**
     * Packs the current filters under the keys "str", "code", "start" and "end". Status is added
     * only when it is non-empty, so an empty status leaves the key out.
     */
    fun getBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("str", createEmpName)
        bundle.putString("code", code)
        bundle.putString("start", begDate)
        bundle.putString("end", endDate)
        if (status.length > 0) {
            bundle.putString("status", status)
        }
        return bundle
    }

    //重置加载列表
    fun resetLoadList(lName: String, lCode: String, lStart: String, lEnd: String, lStatus: String = "") {
        // Each field that differs from its stored value sets isClickOther. If nothing differs and
        // no earlier change is still pending, no request is made. isClickOther can still be true
        // from a failed load, since only orderListSuccess clears it, and then a reload happens
        // anyway.
        if (createEmpName != lName) {
            isClickOther = true
            createEmpName = lName
        }
        if (code != lCode) {
            isClickOther = true
            code = lCode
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
        // The toolbar colour is refreshed even when nothing changed.
        checkFilterTextColor()
        if (isClickOther) {
            loadList()
        }
    }

    /**
     * 检查筛选后文字颜色
     */
    private fun checkFilterTextColor() {
        if (isFilterd()) {
            (activity as DeliveryOrderActivity).findViewById<TextView>(R.id.toolbar_text).setTextColor(resources.getColor(R.color.colorRed))
        } else {
            (activity as DeliveryOrderActivity).findViewById<TextView>(R.id.toolbar_text).setTextColor(resources.getColor(R.color.label_text))
        }
    }

    /**
     * 是否筛选过
     */
    fun isFilterd(): Boolean {
        // A creator name, a code, or both dates together counts as filtered; a single date alone
        // does not. Otherwise only orderType "1" with a status other than "-1" counts. For
        // example, orderType "2" with all fields empty gives false, while orderType "1" with
        // status "3" gives true.
        return if (TextUtils.isEmpty(createEmpName) && TextUtils.isEmpty(code) && (TextUtils.isEmpty(begDate) || TextUtils.isEmpty(endDate))) {
            //orderType不为1或状态为-1时，未筛选过
            !(orderType != "1" || "-1" == status)
        } else true
    }

    override fun orderListSuccess(pageDataBean: PageDataBean<OrderListBean>) {
        // Clearing the flag here means later load-more calls continue from the page just received.
        isClickOther = false
        if (orderType == "2") {
            (activity as DeliveryOrderActivity).changeTabText(pageDataBean.dataCount)
        }
        pageIndex = pageDataBean.pageIndex
        // Page 1 replaces the list. Any later page is appended, and only the new rows are
        // announced; for example, 20 existing rows plus 10 new ones inserts positions 20 to 29.
        if (pageIndex == 1) {
            list.clear()
            list.addAll(pageDataBean.list)
            requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged(pageDataBean.totalPage, pageIndex)
        } else {
            val size = list.size
            list.addAll(pageDataBean.list)
            requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).notifyItemRangeInserted(pageDataBean.totalPage, pageIndex, size, pageDataBean.list.size)
        }
    }

    override fun orderListFail() {
        // isClickOther is passed on and left set, so the next loadList still restarts from page 1.
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).failure(isClickOther)
    }

    private fun loadList(isShowDialog: Boolean = true) {
        if (isClickOther) {
            // pageIndex holds the last page loaded, so resetting it to 0 makes the request below
            // ask for page 1.
            pageIndex = 0
        }
        deliveryOrderPresenter.orderList("http://api.example/order/list/", pageIndex + 1, 0, begDate, endDate, code, orderStatus = status, isShowDialog = isShowDialog, success = {}, failure = {}, createEmpName = createEmpName)
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with attachView in onAttach.
        deliveryOrderPresenter.detachView()
    }
}
