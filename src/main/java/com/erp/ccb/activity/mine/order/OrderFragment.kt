/*
 * Shows one status tab of the order list as a paged, pull-to-refresh recycler. The list is
 * filtered by the status taken from the fragment arguments, plus a code and a date range that are
 * set from outside through resetLoadList. Loads go through deliveryOrderPresenter, and its
 * callbacks either replace the rows when page 1 comes back or append later pages. The isClickOther
 * flag ties this together: filter changes, pull refresh and broadcasts set it so the next load
 * restarts at page 1, and only orderListSuccess clears it. The three presenters are attached in
 * onAttach and detached in onDetach.
 */
package com.erp.ccb.activity.mine.order

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.DeliveryOrderPresenter
import com.velvevo.erp.ccb.DeliveryOrderView
import com.velvevo.erp.ccb.OrderListBean
import com.velvevo.erp.ccb.RechargePresenter
import com.velvevo.erp.ccb.RechargeView
import com.velvevo.erp.ccb.ReturnPresenter
import com.velvevo.erp.ccb.ReturnView
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.createNetworkDialog
import com.velvevo.pub.util.jumpNewPageAndFinish
import com.erp.ccb.activity.mine.delivery.DeliveryOrderDetailActivity
import com.erp.ccb.activity.mine.direct.DirectOrderDetailActivity
import com.erp.ccb.activity.mine.recharge.gotoRechargeSelectActivity
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.createGoRechargeDialog
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.fragment_delivery_order.*

import java.math.BigDecimal

class OrderFragment : VelveVoFragment(), DeliveryOrderView, RechargeView, ReturnView {

    /**
     * Becomes true only in onActivityCreated, so change() does not touch the toolbar before the
     * views are set up.
     */
    private var isCheckFilter = false
    /**
     * When true, the next loadList restarts at page 1, and failures are passed to recycler.failure
     * as a reset load; it is cleared only by orderListSuccess.
     */
    private var isClickOther = false
    internal lateinit var mDialog: Dialog// 加载提示
    private var code = ""
    private var begDate = ""
    private var endDate = ""
    private var orderStatus = ""
    /**
     * Last page index returned by the server; loadList requests pageIndex + 1, so 0 means page 1
     * comes next.
     */
    private var pageIndex = 0
    /**
     * Row list handed to the adapter; it is cleared and refilled in place and never reassigned.
     */
    private val list = ArrayList<OrderListBean>()
    internal val deliveryOrderPresenter = DeliveryOrderPresenter()
    internal val rechargePresenter = RechargePresenter()
    /**
     * Parsed with BigDecimal in checkRisk, so it must stay a numeric string.
     */
    var maxRechargeAmount = "20000"
    var riskControlSatusWx = true
    var riskControlSatusAlipay = true//true表示风控通过，false失败
    internal val mReturnPresenter = ReturnPresenter()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        deliveryOrderPresenter.attachView(this)
        rechargePresenter.attachView(this)
        mReturnPresenter.attachView(this)
    }

    override fun change() {
        if (isCheckFilter) {
            checkFilterTextColor()
        }
    }

    override fun lazyLoad() {
        // The orderStatus argument is required; a missing argument or value throws here.
        orderStatus =
            arguments!!.getString("orderStatus")!!

        loadList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_delivery_order, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mDialog = createNetworkDialog(activity)
        isCheckFilter = true
        var adapter = OrderListAdapter(this, activity!!, R.layout.recycler_item_order,
            PUBLIC_IMAGE_LOADER, list)
        //初始化默认Recyclerview样式
        recycler.recyclerView.layoutManager = GridLayoutManager(activity, 1)
        recycler.recyclerView.addItemDecoration(SpaceGridLayoutDecoration(0f, false, false, false, false))
        //初始化加载更多和下拉刷新
        recycler.setAdapter(adapter,
            object : LoadMoreWrapper.OnLoadMoreListener {
                // Load more leaves isClickOther as it is, so normally it asks for the page after
                // the last one received.
                override fun onLoadMoreRequested() {
                    loadList(false)
                }
            })
        recycler.isEnabled = true
        recycler
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Pull refresh forces a restart at page 1 without the loading dialog.
                    isClickOther = true
                    loadList(false)
                }
            })
        recycler.networkFail.setOnReloadListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Retry after a network failure shows the dialog and keeps the current paging
                // state.
                loadList()
            }
        })
        recycler.emptyView.setImageResource(R.drawable.base_order_empty)
    }

    fun getBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("code", code)
        bundle.putString("start", begDate)
        bundle.putString("end", endDate)
        // An empty status is left out, so the receiver finds no "status" key at all rather than an
        // empty string.
        if (orderStatus.isNotEmpty()) {
            bundle.putString("status", orderStatus)
        }
        return bundle
    }

    //列表刷新
    fun resetLoadList(
        lCode: String, lStart: String,
        lEnd: String
    ) {
        // Each changed field marks a restart; if nothing changed and isClickOther is already
        // false, no reload happens, but a flag left true by a failed load still triggers one.
        if (code != lCode) {
            isClickOther = true
            code = lCode
        }
        if (begDate != lStart) {
            isClickOther = true
            begDate = lStart;
        }
        if (endDate != lEnd) {
            isClickOther = true
            endDate = lEnd;
        }

        checkFilterTextColor()
        if (isClickOther) {
            loadList()
        }
    }

    private fun checkFilterTextColor() {
        // The host must be an OrderListActivity; the cast throws for any other activity.
        if (isFilterd()) {
            (activity as OrderListActivity).findViewById<TextView>(R.id.toolbar_text)
                .setTextColor(resources.getColor(R.color.colorRed))

        } else {
            (activity as OrderListActivity).findViewById<TextView>(R.id.toolbar_text)
                .setTextColor(resources.getColor(R.color.label_text))
        }

    }

    //判断是否进行了筛选
    fun isFilterd(): Boolean {
        // Only code and endDate count, so a start date set on its own leaves the toolbar text in
        // the normal color.
        return !TextUtils.isEmpty(code) || !TextUtils.isEmpty(endDate)
    }

    override fun receive(type: String, list: MutableList<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        // The index decides which status tabs reload, and the "-1" tab reloads for every index;
        // for example, index 3 reloads the tabs "-1", "5" and "7".
        if (type == "change_order_list") {
            if (index == 1) {
                if (orderStatus == "-1" || orderStatus == "1" || orderStatus == "9") {
                    refreshData()
                }
            } else if (index == 2) {
                if (orderStatus == "-1" || orderStatus == "1" || orderStatus == "3") {
                    refreshData()
                }
            } else if (index == 3) {
                if (orderStatus == "-1" || orderStatus == "5" || orderStatus == "7") {
                    refreshData()
                }
            } else if (index == 4) {
                if (orderStatus == "-1" || orderStatus == "3" || orderStatus == "9") {
                    refreshData()
                }
            }
        }
    }

    private fun refreshData() {
        isClickOther = true
        loadList(false)
    }

    override fun orderListSuccess(pageDataBean: PageDataBean<OrderListBean>) {
        isClickOther = false

        // Adopting the server's page index lets the next load-more continue from it.
        pageIndex = pageDataBean.pageIndex
        if (pageIndex == 1) {
            this.list.clear()
            this.list.addAll(pageDataBean.list)
            recycler.notifyDataSetChanged(pageDataBean.totalPage, pageIndex)
        } else {
            // Example: with 10 rows shown, page 2 bringing 10 more inserts them at position 10
            // with a count of 10.
            var propertyStart: Int = this.list.size
            this.list.addAll(pageDataBean.list)
            recycler.notifyItemRangeInserted(
                pageDataBean.totalPage,
                pageIndex,
                propertyStart,
                pageDataBean.list.size
            )
        }
    }

    override fun orderError() {
        super.orderError()
        // isClickOther stays set after a failure, so the next retry or load-more starts again at
        // page 1.
        recycler.failure(isClickOther)
    }

    override fun orderListFail() {
        recycler.failure(isClickOther)
    }

    private fun loadList(isShowDialog: Boolean = true) {
        if (isClickOther) {
            // Resetting to 0 makes the request below ask for page 1.
            pageIndex = 0
        }
        deliveryOrderPresenter.orderList(
            "http://api.store.example/order/list/", pageIndex + 1, 0, begDate, endDate, code, orderStatus,
            "", isShowDialog, {}, {}
        )
    }

    internal fun checkRisk(availableBalance: String, taotalPayAmount: String): Boolean {
        val totalMoney = BigDecimal(availableBalance)
        var orderPay = BigDecimal(taotalPayAmount)
        //风控失败，就按账户余额判断
        if (!riskControlSatusWx && !riskControlSatusAlipay) {
            // With both risk checks failed, any shortfall blocks the order; for example, a balance
            // of 100 and a payment of 150 prompt a recharge of 50.
            if (orderPay.subtract(totalMoney).compareTo(BigDecimal.ZERO) > 0) {
                //账户余额不足,提示
                createMsgDialog(activity, "温馨提示", "您的资金账户可用余额不足，还需要充值¥${orderPay.subtract(totalMoney)}，去充值吧！",
                    false, null, View.OnClickListener {
                        gotoRechargeSelectActivity(activity!!, orderPay.subtract(totalMoney).toString())
                    })
                return false
            }
        } else {
            // Otherwise a shortfall up to maxRechargeAmount is allowed: with a balance of 1000, a
            // payment of 25000 gives 25000 − 1000 − 20000 = 4000 > 0 and is blocked, while 15000
            // gives −6000 and passes.
            if (orderPay.subtract(totalMoney).subtract(BigDecimal(maxRechargeAmount)).compareTo(
                    BigDecimal.ZERO
                ) > 0
            ) {
                createGoRechargeDialog(activity!!, totalMoney, orderPay, maxRechargeAmount, object : InputClickListener {
                    override fun onClick(msg: String) {
                        super.onClick(msg)
                    }

                    override fun onClick(msg: String, dialog: Dialog) {
                        super.onClick(msg, dialog)
                        // The amount entered in the dialog is passed on to the recharge page.
                        gotoRechargeSelectActivity(activity!!, msg)
                    }
                })
                return false
            }
        }
        // true tells the caller it may go on with payment.
        return true
    }

    internal fun jumpOrderDetailActivity(
        cartIds: String,
        jsonString: String,
        orderType: Int
    ) {
        var bundle: Bundle = Bundle()
        // orderType 1 opens the delivery detail page; any other value opens the direct-send page,
        // which gets no orderStatus or orderInfo, so jsonString goes unused there.
        if (orderType == 1) {// 备货结算订单详情
            bundle.putString("from", "DeliveryCartFragment")
            bundle.putString("orderStatus", "")
            bundle.putString("seletIds", cartIds)
            bundle.putString("proIds", "")
            bundle.putString("orderInfo", jsonString)
            bundle.putString("title", "确认订单")
            jumpNewPageAndFinish(activity, DeliveryOrderDetailActivity::class.java, bundle)
        } else {// 直送
            bundle.putString("from", "DirectSendCartFragment")
            bundle.putString("seletIds", cartIds)
            bundle.putString("proIds", "")
            bundle.putString("suppilerId", "")
            bundle.putString("title", "确认订单")
            jumpNewPageAndFinish(activity, DirectOrderDetailActivity::class.java, bundle)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Mirrors onAttach, detaching the same three presenters.
        deliveryOrderPresenter.detachView()
        rechargePresenter.detachView()
        mReturnPresenter.detachView()
    }
}
