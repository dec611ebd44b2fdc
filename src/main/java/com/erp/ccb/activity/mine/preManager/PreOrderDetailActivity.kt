/*
 * Shows one pre-order fetched through PreManagerPresenter and lets the user delete or submit it
 * when its status allows. onCreate reads the order and reserve ids from the intent. doTimeTask
 * attaches this activity as the presenter's view and requests the detail, and the presenter
 * replies through the PreOrderView overrides below. Those overrides switch between the content and
 * network_fail views and fill the fields. After a delete or submit they broadcast
 * "change_pre_order_apply" and close the screen.
 */
package com.erp.ccb.activity.mine.preManager

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.PreManagerPresenter
import com.velvevo.erp.ccb.PreOrdDetailBean
import com.velvevo.erp.ccb.PreOrderView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.notifyReceivers
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_pre_ord_detail.*

const val BUNDLE_POSRA_PRE_ORDER_ID = "preOrderId"
/**
 * Intent extra keys, this one and the order-id key above. onCreate reads both with !!, so a caller
 * that leaves either one out makes the activity throw before any request is sent.
 */
const val BUNDLE_POSRA_PRE_RESERVE_ID = "reserveId"

class PreOrderDetailActivity : BaseActivity(), PreOrderView {

    /**
     * Shared by loadData and the delete and submit buttons; its replies arrive through the
     * PreOrderView overrides in this class.
     */
    val preOrderPresenter = PreManagerPresenter()
    private lateinit var preOrderId: String
    private lateinit var reserveId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_ord_detail)
        toolbarStyle(0, "预订单详情", null, null, null, true, false, 0, null, false)
        preOrderId = intent.getStringExtra(BUNDLE_POSRA_PRE_ORDER_ID)!!
        reserveId = intent.getStringExtra(BUNDLE_POSRA_PRE_RESERVE_ID)!!
    }

    override fun doTimeTask() {
        preOrderPresenter.attachView(this)
        // The reload button repeats the same detail request, so a failed load can be retried
        // without leaving the screen.
        network_fail.setOnReloadListener(View.OnClickListener { loadData() })
        loadData()
    }

    private fun loadData() {
        // Only preOrderId goes into the detail request; reserveId is kept for the submit request.
        preOrderPresenter.preOrdDetail("https://appapi.ccb.example/reserve/orderDetail/", preOrderId)
    }

    override fun preOrdDetailFail() {
        super.preOrdDetailFail()
        // Testing visibility first makes repeated failures do nothing once the error view is
        // already shown.
        if (network_fail.visibility == View.GONE) {
            network_fail.visibility = View.VISIBLE
            content.visibility = View.GONE
        }
    }

    override fun receive(type: String, list: List<String>?, orderQty: String,
                         index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        // Another screen can force a reload by broadcasting this type; every other type is ignored
        // here.
        when (type) {
            "change_pre_order_detail" -> loadData()
        }
    }

    override fun preOrdDetailSuccess(preOrdDetailBean: PreOrdDetailBean) {
        val context = this@PreOrderDetailActivity
        if (content.visibility == View.GONE) {
            content.visibility = View.VISIBLE
            network_fail.visibility = View.GONE
        }
        // A new adapter is built on each successful load, so a reload replaces the previous
        // horizontal image row rather than adding to it.
        val adapter = object : CommonAdapter<String>(this@PreOrderDetailActivity, R
                .layout.recycler_item_image, PUBLIC_IMAGE_LOADER, preOrdDetailBean
                .imgUrls) {
            override fun convert(holder: ViewHolder?, t: String?, position: Int) {
                holder?.initImageData(R.id.image, t)
            }
        }
        pre_order_detail_recyclerview.overScrollMode = View.OVER_SCROLL_NEVER
        pre_order_detail_recyclerview.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        pre_order_detail_recyclerview.adapter = adapter
        pre_order_detail_show.setOnClickListener {
        }
        // Shows the number of item kinds; for example, a totalCount of 5 shows 共5种.
        pre_order_detail_list_num.text = "共" + preOrdDetailBean.totalCount + "种"
        pre_order_detail_amount_rate_way.text = preOrdDetailBean.depositDeductTypeName
        // Statuses 0, 4 and 12 show the remark input, the balance hint and the bottom
        // delete/submit bar. Statuses 1, 3 and 16 show the stored description read-only instead.
        // Any other status changes none of these views.
        when (preOrdDetailBean.status) {
            0, 4, 12 -> {
                pre_order_detail_message_ok.visibility = View.GONE
                pre_order_detail_message.visibility = View.VISIBLE
                pre_order_detail_available_balance.text = "(账户可用金额:" + formatMoney(context, preOrdDetailBean.availableBalance) + ")"
                pre_order_detail_bottom_ll.visibility = View.VISIBLE
                // The delete request is sent only after the user confirms in the dialog, and it
                // uses the id from the loaded bean, not preOrderId.
                pre_order_detail_delet.setOnClickListener {
                    createMsgDialog(context, "温馨提示", "订单删除后将无法恢复，是否确认删除此订单？",
                            false, null, View.OnClickListener {
                        preOrderPresenter.preOrdDelete("https://appapi.ccb.example/reserve/deleteOrder/", preOrdDetailBean.id)
                    })
                }
                // Submits the bean id, the reserveId from the intent and whatever remark is typed
                // into pre_order_detail_message at tap time.
                pre_order_detail_submit.setOnClickListener {
                    preOrderPresenter.preOrdSubmit("https://appapi.ccb.example/reserve/orderSend/", preOrdDetailBean.id,
                            reserveId, pre_order_detail_message.text.toString())
                }
            }
            1, 3, 16 -> {
                pre_order_detail_message_ok.visibility = View.VISIBLE
                pre_order_detail_message_ok.text = preOrdDetailBean.description
                pre_order_detail_message.visibility = View.GONE
                pre_order_detail_available_balance.visibility = View.GONE
            }
        }

        pre_order_detail_amount.text = formatMoney(context, preOrdDetailBean.totalAmount)
        pre_order_detail_amount_rate.text = formatMoney(context, preOrdDetailBean.totalDepositAmount)
        pre_order_detail_code.text = preOrdDetailBean.code
        pre_order_detail_apply_people.text = preOrdDetailBean.createEmpName
        pre_order_detail_apply_time.text = preOrdDetailBean.createTime
        pre_order_detail_state.text = preOrdDetailBean.statusName

    }

    override fun preOrdDeleteSuccess() {
        super.preOrdDeleteSuccess()
        // Broadcasts so that receivers registered for this type can refresh before this screen
        // closes. Submit success below does the same.
        notifyReceivers("change_pre_order_apply")
        clickBack()
    }

    override fun preOrdSubmitSuccess() {
        super.preOrdSubmitSuccess()
        notifyReceivers("change_pre_order_apply")
        clickBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in doTimeTask.
        preOrderPresenter.detachView()
    }

}
