/*
 * Shows one kind of direct-send order as a paged list that can be filtered, and reloads it on
 * pull-to-refresh, on load-more and after a network failure. Filter values live in fields. They
 * are set from outside through resetLoadList, read back through getBundle, and sent with every
 * request that loadList makes to the presenter. The presenter answers through dsOrderListSuccess
 * or dsOrderListFail, which fill the shared list and update the recycler. The isClickOther flag
 * makes the next request start again from page one. The presenter is attached in onAttach and
 * detached in onDetach.
 */
package com.erp.ccb.activity.mine.direct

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
import com.velvevo.erp.ccb.DSOrderListBean
import com.velvevo.erp.ccb.DirectOrderDetailBean
import com.velvevo.erp.ccb.DirectSendOrderPresenter
import com.velvevo.erp.ccb.DirectSendOrderView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.mine.returns.DirReturnApplyProListActivity
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.fragment_direct_send_order.view.*

class DirectSendOrderFragment : VelveVoFragment(), DirectSendOrderView {

    // Set in onActivityCreated from the "sendType" argument, so reading it earlier throws; it is
    // sent as sendType, passed on to the detail page, and the value "2" also updates the host's
    // tab text.
    private lateinit var orderType: String

    // Holds the page index the server last reported; loadList requests pageIndex + 1, so after
    // page 3 has loaded, load-more asks for page 4, and 0 means page 1 comes next.
    private var pageIndex = 0

    // Becomes true in onActivityCreated; until then change() leaves the toolbar colour alone.
    private var isCheckFilter = false
    // When true, loadList resets pageIndex to 0 so that page 1 is fetched; it stays true until a
    // load succeeds, so a failed refresh still restarts on the next try.
    private var isClickOther = false

    // 查询参数
    private var createEmpName = ""
    private var code = ""
    // Changes only together with supplierId in resetLoadList; it is never sent in a request and is
    // only exported by getBundle.
    private var supplierId = ""
    private var supplierName = ""
    private var begDate = ""
    private var endDate = ""
    private var provOrderNo = ""
    // "-1" means no status filter, as isFilterd treats it.
    private var status = "-1"

    val directSendOrderPresenter = DirectSendOrderPresenter()
    // Backing data for the outer adapter; a page-1 response replaces it and any later page is
    // appended.
    private val list = ArrayList<DSOrderListBean>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        directSendOrderPresenter.attachView(this)
    }

    override fun change() {
        if (isCheckFilter) {
            checkFilterTextColor()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_direct_send_order, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCheckFilter = true
        // The fragment must be created with arguments that hold "sendType", or the non-null
        // assertions throw.
        orderType = arguments!!.getString("sendType")!!

        val adapter = object : CommonAdapter<DSOrderListBean>(
                activity, R.layout.recycler_item_direct_send_order,
                PUBLIC_IMAGE_LOADER, list) {
            // Binds one order row: its text fields, action buttons, status badge and a strip of up
            // to four product images.
            override fun convert(holder: ViewHolder?, bean: DSOrderListBean?, position: Int) {
                //显示订单号
                holder?.setText(R.id.item_order, bean!!.code)
                //显示时间
                holder?.setText(R.id.item_time, bean!!.createTime.run {
                    // Keeps only the text before the first space, so "A B" shows as "A"; a null or
                    // empty value is passed through unchanged.
                    if (!isNullOrEmpty() && contains(" ")) {
                        split(" ")[0]
                    } else {
                        this
                    }
                })
                //显示姓名
                holder?.setText(R.id.item_person, bean!!.createEmpName)
                //显示供应商名称
                holder?.setText(R.id.item_name, bean!!.supplierName)
                //显示订单金额
                holder?.setText(R.id.item_price, formatMoney(activity, bean!!.totalAmount))
                // totalQty is shown as a number of kinds, wrapped in the row's own label text.
                holder?.setText(R.id.adapter_order_send_num, "共" + bean!!.totalQty + "种")
                // 供应商
                if (bean!!.isService) {
                    holder?.setVisible(R.id.fragment_cart_supplier, true)
                } else {
                    holder?.setVisible(R.id.fragment_cart_supplier, false)
                }
                //点击item跳转订单详情
                holder?.setItemOnClickListener(View.OnClickListener {
                    (activity as DirectSendOrderActivity).gotoOrdDetailActivity(bean.id, orderType, "" + bean.status)
                })
                // The confirm-receipt button asks for confirmation first; on success the callback
                // sets the status to 6 on the local bean and rebinds the list, with no refetch, so
                // the row switches to the case 6 look and the button disappears.
                holder?.setOnClickListener(R.id.my_order_receive_good, View.OnClickListener {
                    createMsgDialog(activity, "温馨提示", "您确认后示例商城将会把货款支付给商家。",
                            listener = View.OnClickListener {
                                directSendOrderPresenter.comfirmReceipt("https://api.shop.example/order/supplier/updateConfirmReceipt/", bean.id) {
                                    bean.status = 6
                                    requireView().recycler.notifyDataSetChanged()
                                }
                            })
                })

                // Opens the return-apply page for this order, passing its id and an empty
                // selection.
                holder?.setOnClickListener(R.id.my_order_apply, View.OnClickListener {
                    val bundle = Bundle()
                    bundle.putString("id", bean.id)
                    bundle.putString("return_select_pro_list", "")
                    jumpNewPage(activity, DirReturnApplyProListActivity::class.java, bundle)
                })
                //订单状态
                when (bean.status) {
                    // Each branch sets the action area and badge for one status; a status with no
                    // branch, such as 8, leaves these views as an earlier bound row set them.
                    0 -> {
                        holder?.setVisible(R.id.my_order_receive_good_rl, false)
                        holder?.setVisible(R.id.item_img, false)
                    }
                // 已撤销
                    1 -> {
                        holder?.setVisible(R.id.my_order_receive_good_rl, false)
                        holder?.setVisible(R.id.item_img, true)
                        holder?.setImageResource(R.id.item_img, R.drawable.adapter_order_status_revoke)
                    }
                // 已退回
                    2 -> {
                        holder?.setVisible(R.id.my_order_receive_good_rl, false)
                        holder?.setVisible(R.id.item_img, true)
                        holder?.setImageResource(R.id.item_img, R.drawable.adapter_order_status_return)
                    }
                // 已拒绝
                    3 -> {
                        holder?.setVisible(R.id.my_order_receive_good_rl, false)
                        holder?.setVisible(R.id.item_img, true)
                        holder?.setImageResource(R.id.item_img, R.mipmap.adapter_order_status_no)
                    }
                // 已完成
                    4 -> {
                        // Completed orders show the return-apply button but not confirm-receipt.
                        holder?.setVisible(R.id.my_order_receive_good_rl, true)
                        holder?.setVisible(R.id.my_order_apply, true)
                        holder?.setVisible(R.id.my_order_receive_good, false)
                        holder?.setVisible(R.id.item_img, true)
                        holder?.setImageResource(R.id.item_img, R.mipmap.adapter_order_status_ok)
                    }
                // 已发货
                    5 -> {
                        // Status 5 is the only one that shows the confirm-receipt button.
                        holder?.setVisible(R.id.my_order_receive_good_rl, true)
                        holder?.setVisible(R.id.my_order_apply, true)
                        holder?.setVisible(R.id.my_order_receive_good, true)
                        // 已发货
                        holder?.setVisible(R.id.item_img, true)
                        holder?.setImageResource(R.id.item_img, R.drawable.adapter_order_status_send)
                    }
                    // Status 6 is also the value set locally after confirming receipt.
                    6 -> {
                        holder?.setVisible(R.id.my_order_receive_good_rl, true)
                        holder?.setVisible(R.id.my_order_apply, true)
                        holder?.setVisible(R.id.my_order_receive_good, false)
                        holder?.setVisible(R.id.item_img, true)
                        holder?.setImageResource(R.id.item_img, R.mipmap.order_receive)
                    }
                // 已收货
                    7 -> {
                        holder?.setVisible(R.id.my_order_receive_good_rl, true)
                        holder?.setVisible(R.id.my_order_apply, true)
                        holder?.setVisible(R.id.my_order_receive_good, false)
                        // 已收货
                        holder?.setVisible(R.id.item_img, true)
                        holder?.setImageResource(R.id.item_img, R.mipmap.order_receive_ok)
                    }
                // 已入库
                    9 -> {
                        holder?.setVisible(R.id.my_order_receive_good_rl, true)
                        holder?.setVisible(R.id.my_order_apply, true)
                        holder?.setVisible(R.id.my_order_receive_good, false)

                        holder?.setVisible(R.id.item_img, true)
                        holder?.setImageResource(R.id.item_img, R.drawable.adapter_order_status_srorage_ok)
                    }
                }

                //第一个RecyclerView
                val itemRecycler = holder?.getView<RecyclerView>(R.id.item_recycler)

                //第2个RecyclerView
                val urls = if (bean.imgUrls.size <= 4) bean.imgUrls else bean.imgUrls.subList(0, 4)
                // A new image adapter is built on every bind; tapping a thumbnail opens the same
                // detail page as tapping the row.
                val imageAdapter = object : CommonAdapter<String>(activity, R.layout.recycler_item_image,
                        PUBLIC_IMAGE_LOADER, urls) {
                    override fun convert(holder: ViewHolder?, imgurl: String?, position: Int) {
                        holder?.initImageData(R.id.image, imgurl)
                        holder?.setItemOnClickListener(View.OnClickListener {
                            (activity as DirectSendOrderActivity).gotoOrdDetailActivity(bean.id, orderType, "" + bean.status)
                        })
                    }
                }

                // A horizontal strip with over-scroll glow turned off.
                itemRecycler?.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false))
                itemRecycler?.overScrollMode = View.OVER_SCROLL_NEVER
                itemRecycler?.adapter = imageAdapter
            }

        }

        // A grid with one span gives a single column; the decoration adds zero spacing.
        requireView().recycler.recyclerView.layoutManager = GridLayoutManager(activity, 1)
        requireView().recycler.recyclerView.addItemDecoration(SpaceGridLayoutDecoration(0f, false, false, false, false))
        // Load-more calls loadList(false); isClickOther is normally false here, so the next page
        // is fetched with no dialog.
        requireView().recycler.setAdapter(adapter, LoadMoreWrapper.OnLoadMoreListener {
            loadList(false)
        })

        // 刷新
        requireView().recycler.isEnabled = true
        // Setting isClickOther makes pull-to-refresh fetch page 1 again, with no dialog.
        requireView().recycler.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            isClickOther = true
            loadList(false)
        })

        // 刷新
        requireView().recycler.networkFail.setOnReloadListener(View.OnClickListener {
            // Retry shows a dialog and leaves isClickOther as it is, so it asks again for the page
            // that failed, or for page 1 if a restart was pending.
            loadList()
        })

        // 首次请求
        loadList()
    }

    // Exports the current filters; the supplier id goes under "supplier" and the dates under
    // "start" and "end".
    fun getBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("orderType", orderType)
        bundle.putString("code", code)
        bundle.putString("createEmpName", createEmpName)
        bundle.putString("provOrderNo", provOrderNo)
        bundle.putString("supplier", supplierId)
        bundle.putString("supplierName", supplierName)
        bundle.putString("start", begDate)
        bundle.putString("end", endDate)
        bundle.putString("status", status)
        return bundle
    }

    // Takes each new filter value and marks a restart when any of them differs; supplierName is
    // taken only when supplierId changes, and leaving out lprovOrderNo clears that filter.
    fun resetLoadList(lName: String, lCode: String, lStart: String, lEnd: String, lStatus: String, lsupplierId: String, lsupplierName: String,lprovOrderNo:String = "") {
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
        if (supplierId != lsupplierId) {
            isClickOther = true
            supplierId = lsupplierId
            supplierName = lsupplierName
        }
        if (provOrderNo != lprovOrderNo) {
            isClickOther = true
            provOrderNo = lprovOrderNo
        }

        // The toolbar is recoloured on every call, but a reload happens only if something changed
        // or an earlier restart is still pending.
        checkFilterTextColor()
        if (isClickOther)
            loadList()
    }

    // Turns the toolbar text red while any filter is active and uses the label colour otherwise;
    // the host must be a DirectSendOrderActivity.
    private fun checkFilterTextColor() {
        if (isFilterd()) {
            (activity as DirectSendOrderActivity).findViewById<TextView>(R.id.toolbar_text).setTextColor(resources.getColor(R.color.colorRed))
        } else {
            (activity as DirectSendOrderActivity).findViewById<TextView>(R.id.toolbar_text).setTextColor(resources.getColor(R.color.label_text))
        }
    }

    // && binds tighter than ||, so the date range counts only when both dates are non-empty;
    // supplierName is not checked.
    fun isFilterd(): Boolean {
        return !TextUtils.isEmpty(createEmpName) || !TextUtils.isEmpty(code) ||
                !TextUtils.isEmpty(begDate) && !TextUtils.isEmpty(endDate) ||
                "-1" != status || !TextUtils.isEmpty(supplierId) ||
                !TextUtils.isEmpty(provOrderNo)
    }

    /**
     * 请求
     */
    private fun loadList(isShowDialog: Boolean = true) {
        if (isClickOther) {
            pageIndex = 0
        }
        // Requests page pageIndex + 1 with every current filter.
        directSendOrderPresenter.dsOrderList("https://api.shop.example/order/supplier/list/", pageIndex + 1,
                sendType = orderType, begDate = begDate, endDate = endDate, code = code,
                createEmpName = createEmpName, status = status, supplierId = supplierId,
                provOrderNo = provOrderNo, isShowDialog = isShowDialog)
    }

    /**
     * 失败通知
     */
    override fun dsOrderListFail() {
        super.dsOrderListFail()
        // Tells the list view whether this was a restart; isClickOther stays set, so the next load
        // begins at page 1 again.
        requireView().recycler.failure(isClickOther)
    }

    /**
     * 成功通知
     */
    override fun dsOrderListSuccess(dataBean: PageDataBean<DSOrderListBean>) {
        super.dsOrderListSuccess(dataBean)
        // Cleared first, so the following loads page onward from the new result.
        isClickOther = false
        // Only order type "2" passes the total count to the host's tab text.
        if ("2" == orderType) {
            (activity as DirectSendOrderActivity).changeTabText(dataBean.dataCount)
        }
        // Takes the page number from the response, not from the number requested.
        pageIndex = dataBean.pageIndex
        if (pageIndex == 1) {
            list.clear()
            list.addAll(dataBean.list)
            requireView().recycler.notifyDataSetChanged(dataBean.totalPage, pageIndex)
        } else {
            // Old size marks where the insert starts: with 20 rows loaded and a page of 20
            // arriving, rows 20 to 39 are reported as inserted.
            val size = list.size
            list.addAll(dataBean.list)
            requireView().recycler.notifyItemRangeInserted(dataBean.totalPage, pageIndex, size, dataBean.list.size)
        }
    }

    // The "change_order_direct" event forces a reload from page 1; other types are ignored here.
    override fun receive(type: String, list: MutableList<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        when (type) {
            "change_order_direct" -> {
                isClickOther = true
                loadList()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Detaches after the fragment has left its activity, matching the attach in onAttach.
        directSendOrderPresenter.detachView()
    }
}
