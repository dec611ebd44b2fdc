/*
 * Lets the user edit pre-order list filters and hands them back to the caller as activity-result
 * extras. The caller's "from" extra decides which filter values are read. Each field that ends up
 * non-null has its row shown in initView and is written back when order_filter is tapped. So null
 * means the filter is not offered, and an empty string means it is offered but cleared.
 * Reserve-activity choices come through PreManagerPresenter, first silently in doTimeTask and
 * again on demand from showReserveWheel, while status choices are a fixed map.
 */
package com.erp.ccb.activity.mine.preManager

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.velvevo.application.base.view.wheel.WheelView
import com.velvevo.application.base.view.wheel.listener.OnWheelClickedListener
import com.velvevo.erp.ccb.PreManagerPresenter
import com.velvevo.erp.ccb.PreOrdActivityBean
import com.velvevo.erp.ccb.PreOrderView
import com.velvevo.pub.util.finishAndAnimation
import com.velvevo.pub.util.getCurrentDate
import com.velvevo.pub.util.getLastThreeMonths
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.createDatePickerDialog
import com.erp.ccb.util.createWheelDialog
import com.erp.ccb.util.initFilterEditText
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_pre_ord_filter.*
import java.util.LinkedHashMap

/**
 * Values the caller passes as the "from" extra; initView compares against the same string
 * literals.
 */
const val ACTIVITY_FROM_PRE_ORDER_APPLY = "PreOrdApplyActivity"
const val ACTIVITY_FROM_PRE_ORDER_SEND = "PreOrdSendActivity"
/**
 * Extra keys shared by the incoming intent and the result intent; the code itself uses the equal
 * string literals directly.
 */
const val BUNDLE_POFA_PRE_ORDER_FILTER_BEG = "begDate"
const val BUNDLE_POFA_PRE_ORDER_FILTER_END = "endDate"
const val BUNDLE_POFA_PRE_ORDER_FILTER_STATUS = "status"
const val BUNDLE_POFA_PRE_ORDER_FILTER_RESERVE_NAME = "reserveName"
const val BUNDLE_POFA_PRE_ORDER_FILTER_RESERVE_ID = "reserveId"
const val BUNDLE_POFA_PRE_ORDER_FILTER_NAME = "createEmpName"
const val BUNDLE_POFA_PRE_ORDER_FILTER_CODE = "preOrderCode"

class PreOrderFilterActivity : BaseActivity(), PreOrderView {

    private val preOrderPresenter = PreManagerPresenter()

    /**
     * Copied from the intent in initView. Any value other than the two known callers leaves every
     * filter field null, so no row is made visible and the result carries no filter extras.
     */
    private var from: String? = null

    /**
     * Each filter field is null when the caller did not offer that filter. initView, the reset
     * action and the result builder all test that nullness, so once set these fields are only ever
     * given non-null values; reset writes "" instead of null.
     */
    private var createEmpName: String? = null
    private var preOrderCode: String? = null
    private var begDate: String? = null
    private var endDate: String? = null
    private var reserveId: String? = null
    private var reserveName: String? = null
    private var status: String? = null

    /**
     * Reserve choices keyed by activity id, built once from the first non-empty presenter reply.
     * Insertion order is the order of the wheel items.
     */
    private var reserveMap: LinkedHashMap<String, String>? = null
    /**
     * Status choices keyed by status code, filled only by initStatus when a status filter is
     * offered.
     */
    private var statusMap: LinkedHashMap<String, String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_ord_filter)
        toolbarStyle(1, "预订单筛选", "重置")
        initView()
        initListener()
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // Throws if the caller sends no "from" extra.
        from = intent.getStringExtra("from")!!
        when (from) {
            "PreOrdApplyActivity" -> {
                // For the apply caller, the name, code and both dates are required extras, while
                // status is optional.
                createEmpName = intent.getStringExtra("createEmpName")!!
                preOrderCode = intent.getStringExtra("preOrderCode")!!
                begDate = intent.getStringExtra("begDate")!!
                endDate = intent.getStringExtra("endDate")!!
                if (intent.getStringExtra("status") != null) {
                    status = intent.getStringExtra("status")!!
                }

            }
            "PreOrdSendActivity" -> {
                createEmpName = intent.getStringExtra("createEmpName")!!
                preOrderCode = intent.getStringExtra("preOrderCode")!!
                begDate = intent.getStringExtra("begDate")!!
                endDate = intent.getStringExtra("endDate")!!

                // For the send caller, the reserve id and name are required instead of status.
                reserveId = intent.getStringExtra("reserveId")!!
                reserveName = intent.getStringExtra("reserveName")!!

            }
        }
        if (createEmpName != null){
            rl_name.visibility = View.VISIBLE
            initFilterEditText(pre_order_name, true)
            pre_order_name.editText.setText(createEmpName)
        }

        if (preOrderCode != null){
            rl_code.visibility = View.VISIBLE
            initFilterEditText(pre_order_code, true)
            pre_order_code.editText.setText(preOrderCode)
        }

        // The time row needs both dates; the date pickers are wired only for the two known
        // callers.
        if (begDate != null && endDate != null){
            rl_time.visibility = View.VISIBLE
            pre_order_start_time.text = begDate
            pre_order_end_time.text = endDate

            when(from){
                "PreOrdApplyActivity", "PreOrdSendActivity" -> {
                    pre_order_start_time.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val startTime = pre_order_start_time.text.toString()
                            // The start picker is capped at today. It opens on the current start
                            // date or, when that is empty, on the value from getLastThreeMonths.
                            createDatePickerDialog(this@PreOrderFilterActivity, "开始日期", isMax = true,
                                maxDate = getCurrentDate(),
                                date = if (startTime.isEmpty()) "${getLastThreeMonths()}" else startTime,
                                dateFormat = "yyyy-MM-dd", clickListener = object : InputClickListener {
                                    override fun onClick(msg: String, dialog: Dialog) {
                                        pre_order_start_time.text = msg
                                        // Picking a start date while the end is empty fills the
                                        // end with today, so this dialog never leaves the range
                                        // half-filled.
                                        if (pre_order_end_time.text.toString().isEmpty()) {
                                            pre_order_end_time.text = getCurrentDate()
                                        }
                                    }
                                })
                        }
                    })
                    pre_order_end_time.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val startTime = pre_order_start_time.text.toString()
                            val endTime = pre_order_end_time.text.toString()
                            // The end picker is capped at today and, once a start date exists,
                            // cannot go earlier than it. It opens on the current end date or on
                            // today.
                            createDatePickerDialog(this@PreOrderFilterActivity, "结束日期", isMax = true,
                                maxDate = getCurrentDate(), isMin = startTime.isNotEmpty(), minDate = pre_order_start_time.text.toString(),
                                date = if (endTime.isNotEmpty()) endTime else getCurrentDate(),
                                dateFormat = "yyyy-MM-dd", clickListener = object : InputClickListener {
                                    override fun onClick(msg: String, dialog: Dialog) {
                                        pre_order_end_time.text = msg
                                    }
                                })
                        }
                    })
                }
            }
        }

        if (reserveName != null){
            rl_reserve.visibility = View.VISIBLE
            rl_reserve.setOnClickListener {
                showReserveWheel()
            }
            initFilterEditText(pre_order_activity)
            pre_order_activity.editText.setText(reserveName)
            pre_order_activity.editText.setOnClickListener {
                showReserveWheel()
            }
            // Clearing writes empty strings rather than null, so the reserve filter stays offered
            // and is returned empty.
            pre_order_activity.setClearListener(View.OnClickListener {
                reserveName = ""
                reserveId = ""
            })
        }

        if (status != null){
            rl_status.visibility = View.VISIBLE
            initStatus()
            // Shows the incoming status code by its label; for example, "3" shows 已审核.
            tv_status.text = statusMap?.get(status)
            rl_status.setOnClickListener {
                val dialog = statusMap?.values?.toTypedArray()
                val onWheelClickedListener = object : OnWheelClickedListener{
                    override fun onItemClicked(wheel: WheelView, itemIndex: Int) {
                        // toList keeps the LinkedHashMap insertion order, so wheel item 2 maps
                        // back to the pair ("3", 已审核) and status becomes "3".
                        val map = statusMap?.toList()
                        status = map?.get(itemIndex)?.first
                        tv_status.text = map?.get(itemIndex)?.second
                    }
                }
                // Preselects the wheel on the label currently shown; indexOf gives -1 when the
                // text matches no label.
                val seletByDialog = statusMap!!.values.indexOf(tv_status.text)
                createWheelDialog(this, dialog!!, onWheelClickedListener, seletByDialog)
            }
        }
    }

    /**
     * 初始化状态选项
     */
    private fun initStatus(){
        // Builds a new map in the order -1, 1, 3, which is also the wheel order.
        statusMap = linkedMapOf()
        statusMap!!["-1"] = "全部"
        statusMap!!["1"] = "未审核"
        statusMap!!["3"] = "已审核"
    }

    /**
     * 初始化监听器
     */
    private fun initListener() {
        // Reset empties each offered filter without hiding its row. Status goes back to "-1", the
        // 全部 entry, rather than to an empty string.
        toolbar_text.setOnClickListener {
            if (createEmpName != null){
                createEmpName = ""
                pre_order_name.editText.setText(createEmpName)
            }
            if (preOrderCode != null){
                preOrderCode = ""
                pre_order_code.editText.setText(preOrderCode)
            }
            if (begDate != null && endDate != null){
                begDate = ""
                endDate = ""
                pre_order_start_time.text = begDate
                pre_order_end_time.text = endDate
            }
            if (reserveName != null){
                reserveName = ""
                reserveId = ""
                pre_order_activity.editText.setText(reserveName)
            }
            if (status != null){
                status = "-1"
                tv_status.text = "全部"
            }
        }

        order_filter.setOnClickListener {
            val intent = Intent()
            // Name, code and dates are read from the views so typed edits count, while reserve and
            // status come from the fields that the wheels update.
            if (createEmpName != null){
                intent.putExtra("createEmpName", pre_order_name.editText.text.toString().trim())
            }
            if (preOrderCode != null){
                intent.putExtra("preOrderCode", pre_order_code.editText.text.toString().trim())
            }
            if (begDate != null && endDate != null){
                intent.putExtra("begDate", pre_order_start_time.text.toString())
                intent.putExtra("endDate", pre_order_end_time.text.toString())
            }
            if (reserveName != null){
                intent.putExtra("reserveId", reserveId)
                intent.putExtra("reserveName", reserveName)
            }
            if (status != null){
                intent.putExtra("status", status)
            }
            // Only offered filters appear in the result, and the caller gets RESULT_OK even when
            // nothing was changed.
            setResult(Activity.RESULT_OK, intent)
            finishAndAnimation(this)
        }
    }

    /**
     * 请求网络数据
     */
    override fun doTimeTask() {
        preOrderPresenter.attachView(this)
        // Preloads the reserve list without a dialog, so the first wheel tap can usually open at
        // once.
        preOrderPresenter.preOrdActivity("https://api.store.example/reserve/list/", false)
    }

    /**
     * 预订单活动列表（成功）
     */
    override fun preOrdActivitySuccess(mList: List<PreOrdActivityBean>, isShowDialog: Boolean) {
        super.preOrdActivitySuccess(mList, isShowDialog)
        if (mList.isNotEmpty()){
            // The map is built only once, and later replies with data are ignored. An empty reply
            // leaves the map null, so the next tap requests the list again.
            if (reserveMap == null){
                reserveMap = linkedMapOf()
                for (bean in mList){
                    reserveMap!![bean.id] = bean.name
                }
                // Only a request started from showReserveWheel opens the wheel when its data
                // arrives.
                if (isShowDialog){
                    showReserveWheel()
                }
            }
        }else{
            if (isShowDialog){
                showToast("目前没有预订活动")
            }
        }
    }

    /**
     * 设置活动类型 Wheel
     */
    private fun showReserveWheel(){
        // With no choices loaded yet, asks the presenter again with isShowDialog true.
        // preOrdActivitySuccess then builds the map and calls back into this method.
        if (reserveMap == null || reserveMap!!.size<=0){
            preOrderPresenter.preOrdActivity("https://api.store.example/reserve/list/", true)
        }else{
            val dialog = reserveMap?.values?.toTypedArray()
            val onWheelClickedListener = object : OnWheelClickedListener {
                override fun onItemClicked(wheel: WheelView, itemIndex: Int) {
                    val map = reserveMap?.toList()
                    // Same ordering rule as the status wheel: the clicked index picks the id/name
                    // pair in insertion order.
                    reserveId = map?.get(itemIndex)?.first
                    reserveName = map?.get(itemIndex)?.second
                    pre_order_activity.editText.setText(reserveName)
                }
            }
            // Preselects the wheel on the reserve name currently typed; -1 when it matches no
            // choice.
            val seletByDialog = reserveMap!!.values.indexOf(pre_order_activity.editText.text.toString().trim())
            createWheelDialog(this, dialog!!, onWheelClickedListener, seletByDialog)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in doTimeTask.
        preOrderPresenter.detachView()
    }
}
