/*
 * Shows one after-sale return record for a delivery order and lets the user act on it: edit,
 * revoke, enter return shipping, call support and watch a deadline countdown. The record is found
 * by the returnId intent extra. onCreate sets the layout, then initData attaches this activity to
 * both presenters, builds the horizontal product strip and calls loadReturnData. The success
 * callback of loadReturnData fills every field and picks the visible panels from returnType and
 * returnStatus. It also caches the amounts for the breakdown dialog and rebinds several click
 * listeners on each load. When the status carries a deadline, loadCurrentTime fetches the server
 * time and initTimer ticks once per second. Every reload path (refresh, revoke, the transport
 * broadcast) and onDestroy calls resetTime first, so only one Timer runs at a time.
 */
package com.erp.ccb.activity.mine.returns.del

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ProductDetail
import com.velvevo.erp.ccb.RechargePresenter
import com.velvevo.erp.ccb.RechargeView
import com.velvevo.erp.ccb.ReturnInfo
import com.velvevo.erp.ccb.ReturnPresenter
import com.velvevo.erp.ccb.ReturnType
import com.velvevo.erp.ccb.ReturnView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.parseDate
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.mine.returns.ReturnInfoHistoryListActivity
import com.erp.ccb.activity.mine.returns.ReturnTransportInfoActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.clipboardUtil
import com.erp.ccb.util.createMsgDialog1
import com.erp.ccb.util.createReturnAmountDialog
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.getDaysForSecond
import com.erp.ccb.util.getHoursForSecond
import com.erp.ccb.util.getHoursOfDayForSecond
import com.erp.ccb.util.getMinutesForSecond
import com.erp.ccb.util.getNextSeconds
import com.erp.ccb.util.getSecondsForSecond
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_order_return_reason_check_del.*
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * Serves as the view for both ReturnPresenter and RechargePresenter; each presenter is given this
 * activity through attachView in initData.
 */
class DelReturnCheckInfoActivity : BaseActivity(), ReturnView, RechargeView {
    /**
     * Assigned in initData before loadReturnData runs, because the load callback calls
     * notifyDataSetChanged on it.
     */
    lateinit var adapter: CommonAdapter<ProductDetail>
    /**
     * Stays null until a record with status 3, 9 or 10 supplies a parsable deadline;
     * loadCurrentTime and the timer task dereference it, and they are only reached after it is
     * set.
     */
    var endTime: Date? = null
    /**
     * Required extra; the !! in initData throws if the activity is started without it.
     */
    lateinit var returnId: String
    /**
     * Non-null only while a countdown is scheduled; resetTime cancels it and sets it back to null.
     */
    var timer: Timer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_return_reason_check_del)
        toolbarStyle(0,
            "售后详情",
            null,
            null,
            null,
            true)
        // initListener wires handlers that read orderId, productList, returnType and the amount
        // fields; these stay empty strings until the first load succeeds.
        initData()
        initListener()
    }

    private var typeArray: Array<String>? = null
    private var selectProList = ""
    /**
     * Copied from each loaded record. "3" and "5" select the refund label. "3" and "1" hide the
     * return-goods step. "5" and "1" reveal the amount breakdown on status 7.
     */
    var returnType = ""
    /**
     * Backing list handed to the adapter; loadReturnData clears and refills it in place, so the
     * adapter keeps the same reference.
     */
    var list = arrayListOf<ProductDetail>()
    private var returnTypeList = arrayListOf<ReturnType>()
    private val mReturnPresenter: ReturnPresenter = ReturnPresenter()
    private val rechargePresenter: RechargePresenter = RechargePresenter()

    private fun initData() {
        order_return_select_edit.text="查看"

        returnId = intent.getStringExtra("returnId")!!
        mReturnPresenter.attachView(this)
        rechargePresenter.attachView(this)
        // Each cell shows the product image and "price x quantity". The price is orderPrice, or
        // productPrice when orderPrice is null. For example, a null orderPrice, productPrice 12.5
        // and returnProductQty 2 give the formatted 12.5 followed by "x2".
        adapter = object : CommonAdapter<ProductDetail>(this, R.layout.recycler_item_order_return_select_pro, PUBLIC_IMAGE_LOADER, list) {
            override fun convert(holder: ViewHolder?, t: ProductDetail?, position: Int) {
                holder?.initImageData(com.velvevo.oss.R.id.image, t!!.productUrl)
                holder?.setText(R.id.order_return_pro_info, "${formatMoney(this@DelReturnCheckInfoActivity, t!!.orderPrice ?: t.productPrice)}x${t.returnProductQty}")
            }
        }
        recyclerview.overScrollMode = View.OVER_SCROLL_NEVER
        // The horizontal layout lays the returned products out as a single scrolling row.
        recyclerview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerview.adapter = adapter
        loadReturnData()
    }

    var productList = ""
    var orderId = ""
    var endTimeStr = ""
    private var isService = ""
    /**
     * isShowDialog is forwarded to the presenter, and the pull-to-refresh path passes false. The
     * success lambda receives the record plus a product-list string. The failure lambda only stops
     * the refresh spinner.
     */
    private fun loadReturnData(isShowDialog: Boolean = true) {
        mReturnPresenter.orderReturnInfo("https://api.shop.example/salesReturn/oc/dc/detail", returnId, isShowDialog, { returnInfo: ReturnInfo, productListD: String ->
            if (return_swipe.isRefreshing) {
                return_swipe.isRefreshing = false
            }
            // Hides both panels up front, so a reload that lands on a different status does not
            // leave them visible; the branches below reopen them where needed.
            return_modify_cl.visibility = View.GONE
            return_address_cl.visibility = View.GONE
            productList = productListD
            orderId = returnInfo.orderId

            return_type.text = returnInfo.returnTypeDesc
            return_reason.text = returnInfo.reason
            return_pro_num.text = returnInfo.totalReturnNum
            return_pro_amount.text = formatMoney(this, returnInfo.totalReturnAmount)
            return_time.text = returnInfo.createTime
            return_code.text = returnInfo.returnCode
            return_status_name.text = returnInfo.returnTitle
            return_status_info.text = returnInfo.approveTime
            // The amounts are cached in fields so the breakdown dialog opened from initListener
            // can show them without another request.
            realReturnAmount = returnInfo.realReturnAmount
            totalReturnAmount = returnInfo.totalReturnAmount
            giftDeductAmount = returnInfo.giftDeductAmount
            packingFeeDeductAmount = returnInfo.packingFeeDeductAmount
            otherDeductAmount = returnInfo.otherDeductAmount
            otherDeductExplain = returnInfo.otherDeductExplain
            returnType = returnInfo.returnType
            // returnType 3 or 5 prefixes the refund label; any other value, including an empty
            // one, gets the compensation label.
            return_description.text=if(returnType=="3"||returnType=="5") "退款说明："+ returnInfo.reasonContent else "补偿说明："+ returnInfo.reasonContent

            // Returns of type 3 or 1, and statuses 11 and 13, skip the return-goods step, so the
            // final step is renumbered 3. Statuses 11 and 13 also relabel that step as closed. All
            // other records show four steps.
            if ((returnType.isNotEmpty()&&(returnType == "3"||returnType=="1"))||returnInfo.returnStatus == "11" || returnInfo.returnStatus == "13") {
                return_status_retrun_back.visibility = View.GONE
                return_status_retrun_back_name.visibility = View.GONE
                return_status_retrun_back_line.visibility = View.GONE
                return_status_retrun_ok.text = "3"
                if (returnInfo.returnStatus == "11" || returnInfo.returnStatus == "13") {
                    return_status_retrun_ok_name.text = "售后关闭"
                }
            } else {
                return_status_retrun_back.visibility = View.VISIBLE
                return_status_retrun_back_name.visibility = View.VISIBLE
                return_status_retrun_back_line.visibility = View.VISIBLE
                return_status_retrun_ok.text = "4"
            }

            updateStatus(returnInfo.returnStatus)
            // Status 7 broadcasts "balance_account" and switches the shown amount to
            // realReturnAmount. The real-quantity row appears only when realReturnQty is present
            // and differs from the requested total. For example, a total of 5 with a real quantity
            // of 3 shows the row with 3 and renames the first row to the applied quantity.
            if (returnInfo.returnStatus == "7") {
                notifyReceivers("balance_account")
                val realReturnQty = returnInfo.realReturnQty
                if (!realReturnQty.isNullOrEmpty() && returnInfo.totalReturnNum != returnInfo.realReturnQty) {
                    return_pro_real_num_tv.visibility = View.VISIBLE
                    return_pro_real_num.visibility = View.VISIBLE
                    return_pro_real_num.text = returnInfo.realReturnQty
                    return_pro_num_tv.text = "申请数量："

                } else {
                    return_pro_real_num_tv.visibility = View.GONE
                    return_pro_real_num.visibility = View.GONE
                }
                return_status_name_info.visibility = View.VISIBLE
                if(returnType=="5"||returnType=="1"){
                    return_amount_info_check.visibility = View.VISIBLE
                }
                return_pro_amount.text = formatMoney(this, realReturnAmount)
            }
            // Status 9 shows both the modify and revoke actions. Statuses 1, 2, 3 and 10 show
            // revoke only. Every other status hides both.
            if (returnInfo.returnStatus == "9" || returnInfo.returnStatus == "1" || returnInfo.returnStatus == "10" || returnInfo.returnStatus=="2" || returnInfo.returnStatus=="3") {
                if (returnInfo.returnStatus == "9") {
                    return_modify_cl.visibility = View.VISIBLE
                    revoke_modify_cl.visibility = View.VISIBLE
                } else {
                    return_modify_cl.visibility = View.GONE
                    revoke_modify_cl.visibility = View.VISIBLE
                }
            } else {
                return_modify_cl.visibility = View.GONE
                revoke_modify_cl.visibility = View.GONE
            }
            val approveOpinion = returnInfo.approveOpinion
            // The refusal panel appears only when the approver left a non-empty opinion.
            if (!approveOpinion.isNullOrEmpty()) {
                return_refuse_cl.visibility = View.VISIBLE
                return_refuse.text = returnInfo.approveOpinion
            } else {
                return_refuse_cl.visibility = View.GONE
            }
            if (returnInfo.returnStatus == "3" || returnInfo.returnStatus == "9" || returnInfo.returnStatus == "10") {
                // Statuses 9 and 10 count down to autoCloseTime, and status 3 counts down to
                // returnDeliveryNoTime. A null value becomes an empty string, which skips the
                // countdown.
                endTimeStr = when (returnInfo.returnStatus) {
                    "9", "10" -> returnInfo.autoCloseTime ?: ""
                    else -> returnInfo.returnDeliveryNoTime ?: ""
                }

                if (endTimeStr.isNotEmpty()) {
                    // If parsing throws, no timer starts and return_status_info keeps the
                    // approveTime set above.
                    try {
                        endTime = endTimeStr.parseDate("yyyy-MM-dd HH:mm:ss")
                        loadCurrentTime()
                    } catch (e: Exception) {
                    }
                }
            }
            // Statuses 3, 5, 6 and 10 show the receiver address. Status 3 shows the return
            // instructions and a button to enter shipping. Statuses 5 and 10 show the entered
            // logistics and relabel the button to modify them. Status 6 shows the logistics with
            // the button hidden.
            if (returnInfo.returnStatus == "3" || returnInfo.returnStatus == "5" || returnInfo.returnStatus == "6" || returnInfo.returnStatus == "10") {
                return_address_cl.visibility = View.VISIBLE
                receiver_name.text = returnInfo.receiverName
                receiver_telphone.text = returnInfo.receiverTelePhone
                receiver_address.text = returnInfo.receiverAddress
                address_commit.visibility = View.VISIBLE
                if (returnInfo.returnStatus == "3") {
                    return_address_send_info_cl.visibility = View.GONE
                    return_address_description_cl.visibility = View.VISIBLE
                } else {
                    if (returnInfo.returnStatus == "6") {
                        address_commit.visibility = View.GONE
                    }
                    address_commit.text = "修改退货物流信息"
                    return_address_send_info_cl.visibility = View.VISIBLE
                    return_address_description_cl.visibility = View.GONE
                    return_transport_name.text = returnInfo.logisticsName
                    return_transport_code.text = "物流单号：${returnInfo.trackNo}"
                    return_transport_tel.text = returnInfo.senderPhone
                }
                // The listener is rebuilt on each load and captures that load's record. isCanEdit
                // is only added when the status is not 3, while isDeliveryOrder is always added.
                address_commit.setOnClickListener {
                    val args = Bundle()
                    args.putString("returnId", returnId)
                    if (returnInfo.returnStatus != "3") {
                        args.putBoolean("isCanEdit", true)
                    }
                    args.putBoolean("isDeliveryOrder", true)
                    jumpNewPage(ReturnTransportInfoActivity::class.java, args)
                }
            }
            val products = returnInfo.productList
            // The list is only replaced when the record has products, so a null or empty list
            // leaves the previously shown items in place.
            if (products != null && products.size > 0) {
                list.clear()
                list.addAll(products)
                adapter.notifyDataSetChanged()
            }
            // This handler only acts in status 9. It opens the reason-input screen with request
            // code 1, passing an empty product list and an empty returnType, along with the
            // current endTimeStr.
            return_modify_cl.setOnClickListener {
                val args = Bundle()
                if (returnInfo.returnStatus == "9") {
                    args.putString("return_select_pro_list", "")
                    args.putString("returnId", returnId)
                    args.putString("id", returnInfo.orderId)
                    args.putString("endTimeStr", endTimeStr)
                    args.putString("returnType", "")
                    //开始补充售后原因
                    jumpNewPageForResult(DelReturnInputReasonActivity::class.java, args, 1)
                }
            }
            // Revoking closes the after-sale record, so the user confirms in a dialog first; only
            // the confirm action calls revokeReturn.
            revoke_modify_cl.setOnClickListener {
                createMsgDialog1(this, "温馨提示", "撤销申请后，此次售后将被关闭，您可以重新申请售后！", false, null, null, {}
                ) { revokeReturn() }
            }
            order_code_copy.setOnClickListener {
                // Copies the visible return code, trimmed, to the clipboard.
                val indexOf = return_code.text.toString()
                indexOf.trim().toString().clipboardUtil()
            }
        }, {
            if (return_swipe.isRefreshing) return_swipe.isRefreshing = false
        })
    }

    /**
     * On success, the countdown starts only if the deadline is still after the server time;
     * otherwise nothing is scheduled and the status text stays as loaded. On failure, it counts
     * from the device clock instead.
     */
    fun loadCurrentTime() {
        rechargePresenter.getCurrentTime("https://api.shop.example/product/currentTime/", {
            // For example, a deadline of 10:00:00 and a server time of 08:30:30 start the timer; a
            // server time of 10:00:01 does not.
            if (endTime!!.after(it.parseDate("yyyy-MM-dd HH:mm:ss"))) {
                timer = Timer()
                initTimer(it.parseDate("yyyy-MM-dd HH:mm:ss"))
            }
        }, {
            timer = Timer()
            initTimer(Date())

        })
    }

    // Counts down to endTime once per second and shows the remaining time
    private fun initTimer(currentTimeD: Date) {
        // The captured local time advances one second per tick rather than being re-read, so the
        // countdown stays anchored to the start time passed in.
        var currentTime = currentTimeD
        // The first run comes after 1 ms and later runs every 1000 ms. The body is posted with
        // runOnUiThread because the task runs on the Timer's own thread, which must not touch
        // views.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    currentTime = currentTime.getNextSeconds()
                    // Whole seconds left, truncated by integer division; for example, 10:00:00
                    // minus 08:30:30 gives 5370.
                    val differSecond = (endTime!!.time - currentTime.time) / 1000
                    // Cancels once the activity is finishing, so ticks stop writing to a closing
                    // screen.
                    if (this@DelReturnCheckInfoActivity.isFinishing) {
                        timer?.cancel()
                    } else {
                        if (endTime!!.after(currentTime)) {
                            // Shows the largest non-zero unit: days with hours and minutes, then
                            // hours with minutes, then minutes. Any time under a minute displays
                            // one minute. A gap under one second gives 0 seconds, which matches no
                            // branch and leaves the text unchanged.
                            if (differSecond.getDaysForSecond().toInt() > 0) {
                                return_status_info.text = "剩" + differSecond.getDaysForSecond() + "天" + differSecond.getHoursOfDayForSecond() + "小时" + differSecond.getMinutesForSecond() + "分钟   逾期未处理，售后单将自动关闭！"
                            } else if (differSecond.getHoursForSecond().toInt() > 0) {
                                return_status_info.text = "剩" + differSecond.getHoursForSecond() + "小时" + differSecond.getMinutesForSecond() + "分钟   逾期未处理，售后单将自动关闭！"
                            } else if (differSecond.getMinutesForSecond().toInt() > 0) {
                                return_status_info.text = "剩" + differSecond.getMinutesForSecond() + "分钟   逾期未处理，售后单将自动关闭！"
                            } else
                                if (differSecond.getSecondsForSecond().toInt() > 0) {
                                    return_status_info.text = "剩1分钟   逾期未处理，售后单将自动关闭！"
                                }
                        } else {
                            // Once the deadline has passed, each further tick rewrites the same
                            // timed-out text until resetTime cancels the timer.
                            return_status_info.text = "超时已关闭"
                        }
                    }
                }
            }
        }, 1, 1000)
    }

    override fun orderDetailListSuccess(list: List<ProductBean>, returnNum: String) {
        super.orderDetailListSuccess(list, returnNum)

    }

    /**
     * On success, it stops the countdown, reloads the record and broadcasts so listening screens
     * can refresh the return list. On failure, it shows the message, and confirming that dialog
     * also stops the countdown and reloads.
     */
    fun revokeReturn() {
        mReturnPresenter.returnRevoke("https://api.shop.example/salesReturn/oc/dc/cancel", returnId, false, {
            resetTime()
            loadReturnData()
            notifyReceivers("NOTIFY_CHANGE_RETURN_SALSES_LIST")
        }, {
            createMsgDialog1(this, "温馨提示", it, false, null, "确定", null) {
                resetTime()
                loadReturnData()
            }
        })
    }

    /**
     * Colours the step indicator in three stages. Statuses 1, 2 and 9 fill the review step.
     * Statuses 3, 5, 6 and 10 fill the return-goods step. Every other status, including null,
     * fills the final step. Earlier steps are drawn outlined in red.
     */
    fun updateStatus(returnStatus: String?) {
        when (returnStatus) {
            "1", "2", "9" -> {
                return_status_apply.setTextColor(resources.getColor(R.color.colorRed))
                return_status_apply.setBackgroundResource(R.drawable.shape_corner11_stroke_red_solid_white)
                return_status_apply_line.setBackgroundColor(resources.getColor(R.color.colorRed))
                return_status_check.setTextColor(resources.getColor(R.color.white))
                return_status_check.setBackgroundResource(R.drawable.shape_corner11_solid_red)
                return_status_check_name.setTextColor(resources.getColor(R.color.colorRed))
            }
            "3", "5", "6", "10" -> {
                return_status_apply.setTextColor(resources.getColor(R.color.colorRed))
                return_status_apply.setBackgroundResource(R.drawable.shape_corner11_stroke_red_solid_white)
                return_status_apply_line.setBackgroundColor(resources.getColor(R.color.colorRed))
                return_status_check.setTextColor(resources.getColor(R.color.colorRed))
                return_status_check.setBackgroundResource(R.drawable.shape_corner11_stroke_red_solid_white)
                return_status_check_line.setBackgroundColor(resources.getColor(R.color.colorRed))
                return_status_check_name.setTextColor(resources.getColor(R.color.colorRed))
                return_status_retrun_back.setTextColor(resources.getColor(R.color.white))
                return_status_retrun_back.setBackgroundResource(R.drawable.shape_corner11_solid_red)
                return_status_retrun_back_name.setTextColor(resources.getColor(R.color.colorRed))
            }
            else -> {
                return_status_apply.setTextColor(resources.getColor(R.color.colorRed))
                return_status_apply.setBackgroundResource(R.drawable.shape_corner11_stroke_red_solid_white)
                return_status_apply_line.setBackgroundColor(resources.getColor(R.color.colorRed))
                return_status_check.setTextColor(resources.getColor(R.color.colorRed))
                return_status_check.setBackgroundResource(R.drawable.shape_corner11_stroke_red_solid_white)
                return_status_check_line.setBackgroundColor(resources.getColor(R.color.colorRed))
                return_status_check_name.setTextColor(resources.getColor(R.color.colorRed))
                return_status_retrun_back.setTextColor(resources.getColor(R.color.colorRed))
                return_status_retrun_back.setBackgroundResource(R.drawable.shape_corner11_stroke_red_solid_white)
                return_status_retrun_back_line.setBackgroundColor(resources.getColor(R.color.colorRed))
                return_status_retrun_back_name.setTextColor(resources.getColor(R.color.colorRed))
                return_status_retrun_ok.setTextColor(resources.getColor(R.color.white))
                return_status_retrun_ok.setBackgroundResource(R.drawable.shape_corner11_solid_red)
                return_status_retrun_ok_name.setTextColor(resources.getColor(R.color.colorRed))
            }
        }
    }

    private fun initListener() {
        // Opens the product selection screen with orderId, productList and returnType from the
        // last load; before the first load succeeds these are empty strings.
        order_return_select_edit.setOnClickListener {
            val args = Bundle()
            args.putString("id", orderId)
            args.putString("return_select_pro_list", productList)
            args.putBoolean("is_from_return_check_info_activity", true)
            args.putString("returnType",returnType)

            jumpNewPage(DelReturnSelectProListActivity::class.java, args)
        }
        return_check_info.setOnClickListener {
            // Adds isDelOrder to this activity's own intent, then forwards all of its extras, so
            // the history screen also gets returnId.
            intent.putExtra("isDelOrder",true)
            jumpNewPage(ReturnInfoHistoryListActivity::class.java, intent.extras!!)
        }

        return_telphone.setOnClickListener {
            // The phone number comes from shared preferences, with a fallback default; an empty
            // stored value shows a toast and stops there.
            val localPhone = getSharedPreString("SP_SERVER_PHONE", "4001234567")
            if (localPhone.isNullOrEmpty()) {
                showToast("客服电话不存在！")
                return@setOnClickListener
            }
            createMsgDialog(this, "联系客服", "呼叫客服电话(${localPhone})", false, null, {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + localPhone))
                startActivity(intent)
            })
        }
        return_swipe.setColorSchemeResources(R.color.colorRed)
        return_swipe.setOnRefreshListener {
            // The countdown is stopped before reloading, so the reload can schedule a fresh timer
            // without leaving the old one running.
            resetTime()
            loadReturnData(false)
        }
        return_amount_info_check.setOnClickListener {
            // Shows the cached amounts from the last load; a null explanation is passed as an
            // empty string.
            createReturnAmountDialog(this, realReturnAmount, totalReturnAmount, giftDeductAmount, packingFeeDeductAmount, otherDeductAmount, otherDeductExplain ?: "")
        }

    }

    /**
     * A cancelled Timer cannot schedule again, so it is cancelled, purged and set to null, which
     * lets loadCurrentTime create a new one.
     */
    private fun resetTime() {
        timer?.let {
            it.cancel()
            it.purge()
            timer = null
        }
    }

    override fun onDestroy() {
        // Stops the countdown before the activity is torn down, so no tick updates the destroyed
        // views.
        resetTime()
        super.onDestroy()
    }

    /**
     * These amounts are empty until the first load and are refreshed on every successful load.
     */
    var realReturnAmount = ""
    var totalReturnAmount = ""
    var giftDeductAmount = ""
    var packingFeeDeductAmount = ""
    var otherDeductAmount = ""
    var otherDeductExplain: String? = ""
    /**
     * Only the NOTIFY_RETURN_TRANSPORT_ADD type triggers work here: it stops the countdown and
     * reloads the record. Every other type goes to super alone.
     */
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        when (type) {
            "NOTIFY_RETURN_TRANSPORT_ADD" -> {
                resetTime()
                loadReturnData()
            }
        }
    }
}
