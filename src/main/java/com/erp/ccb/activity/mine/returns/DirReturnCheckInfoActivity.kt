/*
 * Shows one after-sales request read-only. It loads the detail by returnId, fills the text fields,
 * a horizontal product strip and a step indicator, and uses returnStatus to decide which actions
 * are visible: edit, revoke or logistics entry. When the status carries a deadline, server time is
 * fetched and a java.util.Timer writes a countdown into return_status_info once a second. Every
 * reload path (swipe, revoke, the NOTIFY_RETURN_TRANSPORT_ADD event) calls resetTime before
 * loadReturnData, because loadCurrentTime creates a new Timer without stopping an old one. Button
 * listeners are bound again on each successful load, so they read the latest status.
 */
package com.erp.ccb.activity.mine.returns

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.ProductDetail
import com.velvevo.erp.ccb.RechargePresenter
import com.velvevo.erp.ccb.RechargeView
import com.velvevo.erp.ccb.ReturnPresenter
import com.velvevo.erp.ccb.ReturnType
import com.velvevo.erp.ccb.ReturnView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.parseDate
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.clipboardUtil
import com.erp.ccb.util.createMsgDialog1
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.getDaysForSecond
import com.erp.ccb.util.getHoursForSecond
import com.erp.ccb.util.getHoursOfDayForSecond
import com.erp.ccb.util.getMinutesForSecond
import com.erp.ccb.util.getNextSeconds
import com.erp.ccb.util.getSecondsForSecond
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_order_return_reason_check.*
import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * Bundle key for the countdown end time; the edit button below passes endTimeStr under this same
 * literal key.
 */
const val BUNDLE_DIR_END_TIME = "endTimeStr"
/**
 * Event name sent after a revoke here and after an update from the input screen; the literal used
 * in revokeReturn has the same value.
 */
const val NOTIFY_CHANGE_RETURN_SALSES_LIST = "NOTIFY_CHANGE_RETURN_SALSES_LIST"

class DirReturnCheckInfoActivity : BaseActivity(), ReturnView, RechargeView {

    private var typeArray: Array<String>? = null              //售后原因数组

    /**
     * Read from the returnId extra in initData with !!, so every caller must supply that extra or
     * the screen throws on start.
     */
    private lateinit var returnId: String

    private var selectProList: String = ""
    /**
     * Type from the last load; it picks the description prefix and the step count, and is
     * forwarded to the product selection screen.
     */
    var returnType = ""

    /**
     * Built once in initData over the list field below; it holds that same instance, which is why
     * the list is changed in place rather than reassigned.
     */
    private lateinit var adapter: CommonAdapter<ProductDetail>
    /**
     * Changed only by clear and addAll in the load callback, followed by notifyDataSetChanged.
     */
    private var list: ArrayList<ProductDetail> = arrayListOf()


    private var returnTypeList = arrayListOf<ReturnType>()

    /**
     * Attached to this view in initData before the first request is made.
     */
    private val mReturnPresenter = ReturnPresenter()

    /**
     * Used only for the server time that anchors the countdown.
     */
    private val rechargePresenter = RechargePresenter()

    /**
     * Raw product list string from the last load (the second callback argument); passed unchanged
     * as return_select_pro_list to the product selection screen.
     */
    var productList = ""
    var orderId = ""
    /**
     * Assigned only for statuses 3, 9 and 10: autoCloseTime for 9 and 10, returnDeliveryNoTime for
     * 3.
     */
    var endTimeStr = ""
    /**
     * Parsed deadline; every timer tick reads it with !!, so a countdown is only started after it
     * has been set.
     */
    var endTime: Date? = null
    /**
     * Non-null only while a countdown is scheduled; resetTime cancels it and sets it back to null.
     */
    var timer: Timer? = null
    private var isService = ""
    /**
     * When empty, the phone button shows a toast instead of the dial dialog.
     */
    var supplierMobilePhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_return_reason_check)
        toolbarStyle(0, "售后详情", null, null, null, true)
        initData()
        initListener()
    }

    /**
     * Attaches both presenters, builds the horizontal product adapter over list, and starts the
     * first load with the loading dialog shown.
     */
    private fun initData() {
        order_return_select_edit.text = "查看"
        returnId = intent.getStringExtra("returnId")!!
        mReturnPresenter.attachView(this)
        rechargePresenter.attachView(this)
        adapter = object : CommonAdapter<ProductDetail>(this, R.layout.recycler_item_order_return_select_pro, PUBLIC_IMAGE_LOADER, list) {
            // Each cell shows the image and a "price x qty" line. The gift badge is set visible or
            // hidden every time because cells are reused, and only giftType 1 shows it.
            override fun convert(holder: ViewHolder?, t: ProductDetail?, position: Int) {
                //图片
                holder?.initImageData(com.velvevo.oss.R.id.image, t!!.productImgUrl)
                //描述信息
                holder?.setText(R.id.order_return_pro_info, "${formatMoney(this@DirReturnCheckInfoActivity, t!!.orderPrice)}" + 'x' + t.orderQty)
                if (t!!.giftType == 1) {
                    holder?.setVisible(R.id.return_promotion_gift, true)
                } else {
                    holder?.setVisible(R.id.return_promotion_gift, false)
                }

            }

        }
        recyclerview.overScrollMode = View.OVER_SCROLL_NEVER
        recyclerview.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerview.adapter = adapter
        //售后详情
        loadReturnData()
    }

    /**
     * isShowDialog goes to the presenter, and the swipe refresh passes false. Both the success and
     * the failure callback stop the swipe spinner, so it ends either way.
     */
    private fun loadReturnData(isShowDialog: Boolean = true) {
        mReturnPresenter.orderReturnInfo("http://api.shop.example/salesReturn/returnOrderDetail/", returnId, isShowDialog, { it, it1 ->
            if (return_swipe.isRefreshing) {
                return_swipe.isRefreshing = false
            }
            // Both optional sections are hidden first and only shown again below for the statuses
            // that use them, so a reload after a status change leaves no stale section.
            return_modify_cl.visibility = View.GONE
            return_address_cl.visibility = View.GONE
            // The product string is forced non-null; a null value throws inside this callback.
            productList = it1!!
            orderId = it.orderId
            isService = it.isService
            return_type.text = it.returnTypeName
            supplierMobilePhone = it.supplierMobilePhone
            return_reason.text = it.reasonName
            return_pro_num.text = it.totalReturnNum
            return_pro_amount.text = formatMoney(this, it.totalReturnAmount)
            return_time.text = it.createTime
            return_code.text = it.returnCode
            return_status_name.text = it.returnTitle
            return_status_info.text = it.approveTime

            returnType = it.returnType

            // Types 3 and 5 label the reason text as a refund note; every other type labels it as
            // a compensation note.
            return_description.text = if (returnType == "3" || returnType == "5") {
                "退款说明：${it.reasonContent}"
            } else {
                "补偿说明：${it.reasonContent}"
            }

            // Types 1 and 3, or statuses 11 and 13, use three steps: the return-back step and its
            // line are hidden and the final step is numbered 3. Statuses 11 and 13 also relabel
            // that final step as closed. Every other case shows four steps.
            if ((!returnType.isNullOrEmpty() && (returnType == "3" || returnType == "1"))
                    || it.returnStatus == "11" || it.returnStatus == "13") {
                return_status_retrun_back.visibility = View.GONE
                return_status_retrun_back_name.visibility = View.GONE
                return_status_retrun_back_line.visibility = View.GONE
                return_status_retrun_ok.text = "3"
                if (it.returnStatus == "11" || it.returnStatus == "13") {
                    return_status_retrun_ok_name.text = "售后关闭"
                }
            } else {
                return_status_retrun_back.visibility = View.VISIBLE
                return_status_retrun_back_name.visibility = View.VISIBLE
                return_status_retrun_back_line.visibility = View.VISIBLE
                return_status_retrun_ok.text = "4"
            }

            // updateStatus only changes colours and backgrounds, so the step visibility chosen
            // above stays as it is.
            updateStatus(it.returnStatus)
            // Status 7 also sends the balance_account event and reveals the extra status line.
            if (it.returnStatus == "7") {
                notifyReceivers("balance_account")
                return_status_name_info.visibility = View.VISIBLE
            }

            // Status 9 shows both the edit and the revoke button, statuses 1, 10, 2 and 3 show
            // only revoke, and any other status shows neither.
            when (it.returnStatus) {
                "9" -> {
                    return_modify_cl.visibility = View.VISIBLE
                    revoke_modify_cl.visibility = View.VISIBLE
                }
                "1", "10", "2", "3" -> {
                    return_modify_cl.visibility = View.GONE
                    revoke_modify_cl.visibility = View.VISIBLE
                }
                else -> {
                    return_modify_cl.visibility = View.GONE
                    revoke_modify_cl.visibility = View.GONE
                }
            }
            // A non-empty approveOpinion fills the refusal block; an empty or null one hides it.
            if (!it.approveOpinion.isNullOrEmpty()) {
                return_refuse_cl.visibility = View.VISIBLE
                return_refuse.text = it.approveOpinion
            } else {
                return_refuse_cl.visibility = View.GONE
            }

            // Only statuses 3, 9 and 10 have a deadline. Example: status 10 with autoCloseTime set
            // stores that text, parses it and requests server time; a missing time leaves
            // endTimeStr empty, and no countdown starts.
            if (it.returnStatus == "3" || it.returnStatus == "9" || it.returnStatus == "10") {
                endTimeStr = if (it.returnStatus == "9" || it.returnStatus == "10") {
                    if (!it.autoCloseTime.isNullOrEmpty()) it.autoCloseTime else ""
                } else {
                    if (!it.returnDeliveryNoTime.isNullOrEmpty()) it.returnDeliveryNoTime else ""
                }

                if (!endTimeStr.isNullOrEmpty()) {
                    // A parse failure is swallowed, so return_status_info keeps approveTime and no
                    // timer is created.
                    try {
                        endTime = parseDate(endTimeStr, "yyyy-MM-dd HH:mm:ss")
                        loadCurrentTime()
                    } catch (e: Exception) {
                    }
                }
            }

            // Statuses 3, 5 and 10 show the return address block with the receiver's name, phone
            // and address.
            if (it.returnStatus == "3" || it.returnStatus == "5" || it.returnStatus == "10") {
                return_address_cl.visibility = View.VISIBLE
                receiver_name.text = it.receiverName
                receiver_telphone.text = it.receiverTelePhone
                receiver_address.text = it.receiverAddress
                address_commit.visibility = View.VISIBLE
                // Status 3 shows the return description block. Statuses 5 and 10 show the
                // logistics already sent and relabel the button as changing logistics data, and
                // status 5 then hides that button again.
                when (it.returnStatus) {
                    "3" -> {
                        return_address_send_info_cl.visibility = View.GONE
                        return_address_description_cl.visibility = View.VISIBLE
                    }
                    "5", "10" -> {
                        if (it.returnStatus == "5") {
                            address_commit.visibility = View.GONE
                        }
                        address_commit.text = "修改退货物流信息"
                        return_address_send_info_cl.visibility = View.VISIBLE
                        return_address_description_cl.visibility = View.GONE
                        return_transport_name.text = it.logisticsName
                        return_transport_code.text = "物流单号：" + it.trackNo
                        return_transport_tel.text = it.senderPhone
                    }
                }
                // Status 3 opens the logistics screen with only returnId; other statuses also pass
                // isCanEdit=true. The listener captures this load's detail object and is replaced
                // on the next successful load.
                address_commit.setOnClickListener { _ ->
                    val bundle = Bundle()
                    when (it.returnStatus) {
                        "3" -> {
                            bundle.putString("returnId", returnId)
                            jumpNewPage(this@DirReturnCheckInfoActivity, ReturnTransportInfoActivity::class.java, bundle)
                        }
                        else -> {
                            bundle.putString("returnId", returnId)
                            bundle.putBoolean("isCanEdit", true)
                            jumpNewPage(this@DirReturnCheckInfoActivity, ReturnTransportInfoActivity::class.java, bundle)
                        }
                    }
                }
            }

            //更新商品列表
            val products = it.productList
            // A null or empty productList leaves the previously shown items in place.
            if (products != null && products.size > 0) {
                list.clear()
                list.addAll(products!!)
                adapter.notifyDataSetChanged()
            }


            // Only status 9 reacts to a tap. It opens the input screen with an empty
            // return_select_pro_list and empty returnType, and that empty list makes the input
            // screen load the existing request by returnId instead of parsing a selection.
            return_modify_cl.setOnClickListener { _ ->
                val bundle = Bundle()
                when (it.returnStatus) {
                    "9" -> {
                        bundle.putString("return_select_pro_list", "")
                        bundle.putString("returnId", returnId)
                        bundle.putString("id", it.orderId)
                        bundle.putString("endTimeStr", endTimeStr)
                        bundle.putString("returnType", "")
                        jumpNewPageForResult(this@DirReturnCheckInfoActivity, DirReturnInputReasonActivity::class.java, bundle, 1)
                    }
                }
            }
            // A confirmation dialog comes first: its first button does nothing, and its second one
            // calls revokeReturn.
            revoke_modify_cl.setOnClickListener {
                //提示弹窗
                createMsgDialog1(this, "温馨提示", "撤销申请后，此次售后将被关闭，您可以重新申请售后！", false, null, null, View.OnClickListener { }, View.OnClickListener {
                    revokeReturn()
                })

            }
            // Copies the displayed request code, trimmed, to the clipboard.
            order_code_copy.setOnClickListener {
                val orderNo = return_code.text.toString()
                clipboardUtil(orderNo.trim())
            }
        }, {
            if (return_swipe.isRefreshing) {
                return_swipe.isRefreshing = false
            }
        })
    }

    /**
     * Asks the server for its current time so the countdown does not depend on the device clock.
     * If the deadline is not after that time, no timer starts and the status line keeps
     * approveTime. If the request fails, the device time is used instead. It always creates a
     * fresh Timer, which is why the reload paths call resetTime first.
     */
    fun loadCurrentTime() {
        rechargePresenter.getCurrentTime("http://api.shop.example/product/currentTime/", {
            if (endTime!!.after(parseDate(it, "yyyy-MM-dd HH:mm:ss"))) {
                timer = Timer()
                initTimer(parseDate(it, "yyyy-MM-dd HH:mm:ss"))
            }
        }, {
            timer = Timer()
            initTimer(Date())
        })
    }

    /**
     * The first run comes after 1 ms, then one every 1000 ms. currentTime is a local copy moved
     * forward with getNextSeconds on each tick, so the count stays anchored to the start time
     * passed in and is never read from the clock again.
     */
    private fun initTimer(currentTimeD: Date) {
        var currentTime = currentTimeD
        timer?.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask.run executes on the timer's own thread; the time step and the view
                // updates are done on the UI thread.
                runOnUiThread {
                    currentTime = getNextSeconds(currentTime)
                    // Example: endTime 12:00:00 and currentTime 11:58:30 give l = 90000 ms, so
                    // second = 90. The text then uses the day form if days are positive, else the
                    // hour form, else the minute form.
                    val l = endTime!!.time - currentTime.time
                    val second = ((l) / 1000)
                    // Once the activity is finishing, the task cancels its own timer; onDestroy
                    // also calls resetTime.
                    if (isFinishing) {
                        timer?.cancel()
                    } else {
                        if (endTime!!.after(currentTime)) {
                            if (getDaysForSecond(second).toInt() > 0) {
                                return_status_info.text = "剩" + getDaysForSecond(second) + "天" + getHoursOfDayForSecond(second) + "小时" + getMinutesForSecond(second) + "分钟   逾期未处理，售后单将自动关闭！"
                            } else {
                                if (getHoursForSecond(second).toInt() > 0) {
                                    return_status_info.text = "剩" + getHoursForSecond(second) + "小时" + getMinutesForSecond(second) + "分钟   逾期未处理，售后单将自动关闭！"
                                } else {
                                    if (getMinutesForSecond(second).toInt() > 0) {
                                        return_status_info.text = "剩" + getMinutesForSecond(second) + "分钟   逾期未处理，售后单将自动关闭！"
                                    } else {
                                        // With no whole minute left but seconds remaining, the
                                        // text still shows one minute remaining.
                                        if (getSecondsForSecond(second).toInt() > 0) {
                                            return_status_info.text = "剩1分钟   逾期未处理，售后单将自动关闭！"
                                        }
                                    }
                                }
                            }
                        } else {
                            // After the deadline passes, the timeout text is written on every tick
                            // until the timer is cancelled.
                            return_status_info.text = "超时已关闭"
                        }
                    }
                }
            }

        }, 1, 1000)

    }

    /**
     * On success it stops the countdown, reloads the detail and notifies the list screens. On
     * failure it shows the server message, and confirming that dialog also stops the countdown and
     * reloads.
     */
    fun revokeReturn() {
        //撤销取消
        mReturnPresenter.returnRevoke("http://api.shop.example/salesReturn/returnOrderCancel/", returnId, false, {
            resetTime()
            loadReturnData()
            notifyReceivers("NOTIFY_CHANGE_RETURN_SALSES_LIST")
        }, {
            createMsgDialog1(this, "温馨提示", it, false, null, "确定", null, View.OnClickListener {
                resetTime()
                loadReturnData()
            })
        })
    }

    /**
     * Colours the step indicator. Apply is always drawn as done. Statuses 1, 2 and 9 make the
     * check step current with solid red. Statuses 3, 10 and 5 mark check as done and make
     * return-back current. Any other status marks all earlier steps done and the final step
     * current. Views a branch does not touch keep whatever styling they already had.
     */
    fun updateStatus(returnStatus: String) {
        when (returnStatus) {
            "1", "2", "9" -> {
                return_status_apply.setTextColor(resources.getColor(R.color.colorRed))
                return_status_apply.setBackgroundResource(R.drawable.shape_corner11_stroke_red_solid_white)
                return_status_apply_line.setBackgroundColor(resources.getColor(R.color.colorRed))

                return_status_check.setTextColor(resources.getColor(R.color.white))
                return_status_check.setBackgroundResource(R.drawable.shape_corner11_solid_red)
                return_status_check_name.setTextColor(resources.getColor(R.color.colorRed))
            }
            "3", "10", "5" -> {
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

    /**
     * NOTIFY_RETURN_TRANSPORT_ADD, which the input screen sends after an update, triggers the same
     * reset-and-reload as a swipe. Any other type only reaches the base class.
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

    private fun initListener() {
        // Opens product selection with the product string and type from the last load, marked as
        // coming from this screen.
        order_return_select_edit.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("id", orderId)
            bundle.putString("return_select_pro_list", productList)
            bundle.putBoolean("is_from_return_check_info_activity", true)
            bundle.putString("returnType", returnType)
            jumpNewPage(this@DirReturnCheckInfoActivity, DirReturnApplyProListActivity::class.java, bundle)
        }
        return_check_info.setOnClickListener {
            // Forwards this screen's whole extras bundle, including returnId; the !! requires the
            // screen to have been started with extras.
            jumpNewPage(this@DirReturnCheckInfoActivity, ReturnInfoHistoryListActivity::class.java, intent.extras!!)
        }
        return_telphone.setOnClickListener {
            //点击拨打电话
            if (supplierMobilePhone.isNullOrEmpty()) {
                showToast("客服电话不存在！")
                return@setOnClickListener
            }
            createMsgDialog("联系客服", "呼叫客服电话(${supplierMobilePhone})", false, null, View.OnClickListener {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call starts
                // without the user.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$supplierMobilePhone"))
                startActivity(intent)
            })
        }
        return_swipe.setColorSchemeResources(R.color.colorRed)
        // The swipe reload resets the countdown and loads without the dialog, since the spinner
        // already shows progress.
        return_swipe.setOnRefreshListener {
            resetTime()
            loadReturnData(false)
        }
    }


    /**
     * Cancels future ticks, purges the cancelled task and drops the reference; it does nothing
     * when no timer exists.
     */
    private fun resetTime() {
        if (timer != null) {
            timer?.cancel()
            timer?.purge()
            timer = null
        }
    }

    /**
     * Stops the countdown before the base class tears the activity down.
     */
    override fun onDestroy() {
        resetTime()
        super.onDestroy()
    }
}
