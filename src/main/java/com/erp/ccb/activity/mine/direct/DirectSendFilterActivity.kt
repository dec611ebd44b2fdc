/*
 * Filter screen for the direct-supply order list. It opens with the current filter values from the
 * intent, lets the user edit code, provOrderNo, supplier, status and the date range, and returns
 * them as an OK result. A filter row is shown, reset and returned only if its lateinit field has
 * been initialized, so the isInitialized checks decide which extras take part. The supplier is
 * picked in SupplierListActivity and comes back through onActivityResult with request code 0. The
 * status wheel and the date pickers write straight into their TextViews and the status field.
 */
package com.erp.ccb.activity.mine.direct

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.velvevo.application.base.view.VelveVoEditText
import com.velvevo.application.base.view.wheel.listener.OnWheelClickedListener
import com.velvevo.pub.util.finishAndAnimation
import com.velvevo.pub.util.getCurrentDate
import com.velvevo.pub.util.getLastThreeMonths
import com.velvevo.pub.util.jumpNewPageForResult
import com.erp.ccb.activity.home.SupplierListActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.createDatePickerDialog
import com.erp.ccb.util.createWheelDialog
import com.erp.ccb.util.initFilterEditText
import com.belteno.ccb.R
import java.util.LinkedHashMap

/**
 * Request code for the supplier picker. The supplier jumps and the branch in onActivityResult use
 * the literal 0, which equals this value.
 */
const val DS_REQUEST_CODE_SUPPLIER = 0

/**
 * The BUNDLE_DSFA_* keys below hold the same strings that this activity reads from its launching
 * intent and writes into its result intent as literals.
 */
const val ACTIVITY_FROM_DIRECT_SEND_ORDER = "DirectSendOrderActivity"
const val BUNDLE_DSFA_CODE = "code"
const val BUNDLE_DSFA_CREATE_EMP_NAME = "createEmpName"
const val BUNDLE_DSFA_ORDER_TYPE = "orderType"
const val BUNDLE_DSFA_PROV_ORDER_NO = "provOrderNo"
const val BUNDLE_DSFA_STATUS = "status"
const val BUNDLE_DSFA_TIME_START = "start"
const val BUNDLE_DSFA_TIME_END = "end"
const val BUNDLE_DSFA_SUPPLIER = "supplier"
const val BUNDLE_DSFA_SUPPLIER_NAME = "supplierName"

/**
 * 直供订单列表的筛选页
 * */
class DirectSendFilterActivity : BaseActivity() {
    private lateinit var empName: String
    private lateinit var code: String
    /**
     * Starts empty because the supplier clear listener and the reset handler blank it. It is the
     * value returned as supplierName.
     */
    private var supplierName = ""
    /**
     * Changed only by the intent, by the picker result in onActivityResult, by the clear listener
     * and by reset. The filter button returns this field, not the text box.
     */
    private lateinit var supplierId: String
    private lateinit var start: String
    private lateinit var end: String
    private lateinit var status: String
    private lateinit var orderType: String
    private lateinit var provOrderNo: String
    /**
     * Maps each status code to its label in insertion order, so wheel index i is both the i-th
     * label and the i-th entry of statusMap.toList().
     */
    private lateinit var statusMap: LinkedHashMap<String, String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_direct_send_filter)
        toolbarStyle(1, "订单筛选", text = "重置")
        initView()
        initListener()
    }

    override fun doTimeTask() {

    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        // Every extra here is read with !!, so a missing one throws. provOrderNo is read only when
        // orderType is "1", and that decides whether its row is made visible below.
        orderType = intent.getStringExtra("orderType")!!
        code = intent.getStringExtra("code")!!
        if ("1" == orderType) {
            provOrderNo = intent.getStringExtra("provOrderNo")!!
        }
        supplierId = intent.getStringExtra("supplier")!!
        supplierName = intent.getStringExtra("supplierName")!!
        start = intent.getStringExtra("start")!!
        end = intent.getStringExtra("end")!!
        status = intent.getStringExtra("status")!!

        if (::empName.isInitialized) {
            findViewById<RelativeLayout>(R.id.rl_createEmpName).visibility = View.VISIBLE
            findViewById<VelveVoEditText>(R.id.dsCreateEmpName).initFilterEditText(true)
            findViewById<VelveVoEditText>(R.id.dsCreateEmpName).editText.setText(empName)
        }
        // code, supplierId, start, end and status are always assigned above, so the checks on them
        // always pass and their rows always show.
        if (::code.isInitialized) {
            findViewById<RelativeLayout>(R.id.rl_code).visibility = View.VISIBLE
            findViewById<VelveVoEditText>(R.id.dsCode).initFilterEditText(true)
            findViewById<VelveVoEditText>(R.id.dsCode).editText.setText(code)
        }
        if (::provOrderNo.isInitialized) {
            findViewById<RelativeLayout>(R.id.rl_provOrderNo).visibility = View.VISIBLE
            findViewById<VelveVoEditText>(R.id.dsProvOrderNo).initFilterEditText(true)
            findViewById<VelveVoEditText>(R.id.dsProvOrderNo).editText.setText(provOrderNo)
        }
        if (::supplierId.isInitialized) {
            findViewById<RelativeLayout>(R.id.rl_supplier).visibility = View.VISIBLE
            findViewById<VelveVoEditText>(R.id.dsSupplier).initFilterEditText()
            findViewById<VelveVoEditText>(R.id.dsSupplier).editText.setText(supplierName)
            // Tapping either the row or its text opens SupplierListActivity for a result, and the
            // choice arrives in onActivityResult.
            findViewById<RelativeLayout>(R.id.rl_supplier).setOnClickListener {
                jumpNewPageForResult(SupplierListActivity::class.java, requestCode = 0)
            }
            findViewById<VelveVoEditText>(R.id.dsSupplier).editText.setOnClickListener {
                jumpNewPageForResult(SupplierListActivity::class.java, requestCode = 0)
            }
            // Clearing the box blanks both supplier fields, so the filter button returns empty
            // values for them.
            findViewById<VelveVoEditText>(R.id.dsSupplier).setClearListener {
                supplierId = ""
                supplierName = ""
            }
        }
        if (::status.isInitialized) {
            findViewById<RelativeLayout>(R.id.rl_status).visibility = View.VISIBLE
            initStatus()
            // A status code missing from statusMap yields null here, which leaves the label blank
            // and the wheel's starting index at -1. For example, orderType "1" with status "5"
            // shows 已发货 and opens the wheel at index 3; picking index 4 sets status to "7".
            findViewById<TextView>(R.id.dsStatus).text = statusMap[status]
            findViewById<RelativeLayout>(R.id.rl_status).setOnClickListener {
                createWheelDialog(
                    this, statusMap.values.toTypedArray(),
                    OnWheelClickedListener { _, index ->
                        val pair = statusMap.toList()[index]
                        status = pair.first
                        findViewById<TextView>(R.id.dsStatus).text = pair.second
                    }, statusMap.values.indexOf(findViewById<TextView>(R.id.dsStatus).text.toString())
                )
            }
        }
        if (::start.isInitialized && ::end.isInitialized) {
            findViewById<RelativeLayout>(R.id.rl_direct_time).visibility = View.VISIBLE
            findViewById<TextView>(R.id.direct_start_time).text = start
            findViewById<TextView>(R.id.direct_end_time).text = end
            findViewById<TextView>(R.id.direct_start_time).setOnClickListener {
                var startTime = findViewById<TextView>(R.id.direct_start_time).text.toString()
                // startTime is the picker's initial date (today is its maximum). When no start
                // date is set, getLastThreeMonths() supplies it.
                if (startTime.isEmpty()) {
                    startTime = getLastThreeMonths()
                }
                createDatePickerDialog(
                    this, "开始日期", true,
                    getCurrentDate(),
                    date = startTime,
                    dateFormat = "yyyy-MM-dd",
                    clickListener = object : InputClickListener {
                        override fun onClick(msg: String, dialog: Dialog) {
                            // After a start date is chosen, a blank end date defaults to today so
                            // the range is complete.
                            findViewById<TextView>(R.id.direct_start_time).text = msg
                            if (findViewById<TextView>(R.id.direct_end_time).text.toString().isEmpty()) {
                                findViewById<TextView>(R.id.direct_end_time).text = getCurrentDate()
                            }
                        }
                    })
            }
            findViewById<TextView>(R.id.direct_end_time).setOnClickListener {
                val start = findViewById<TextView>(R.id.direct_start_time).text.toString()
                val end = findViewById<TextView>(R.id.direct_end_time).text.toString()
                // The end picker's minimum is bound to the start date only when one is set. Its
                // maximum is today; it opens on the current end date, or today if the end is blank.
                createDatePickerDialog(
                    this, "结束日期", true,
                    getCurrentDate(),
                    isMin = start.isNotEmpty(),
                    minDate = findViewById<TextView>(R.id.direct_start_time).text.toString(),
                    date = if (end.isNotEmpty()) {
                        end
                    } else {
                        getCurrentDate()
                    },
                    dateFormat = "yyyy-MM-dd",
                    clickListener = object : InputClickListener {
                        override fun onClick(msg: String, dialog: Dialog) {
                            findViewById<TextView>(R.id.direct_end_time).text = msg
                        }
                    })
            }
        }
    }

    /**
     * Order type "2" offers codes 0, 1 and 2, and any other type offers 3, 4, 5 and 7. Both maps
     * start with "-1" (全部), which the reset handler relies on.
     */
    private fun initStatus() {
        statusMap = linkedMapOf()
        if (orderType == "2") {
            statusMap["-1"] = "全部"
            statusMap["0"] = "已保存"
            statusMap["1"] = "已撤销"
            statusMap["2"] = "已退回"
        } else {
            statusMap["-1"] = "全部"
            statusMap["3"] = "审核中"
            statusMap["4"] = "已审核"
            statusMap["5"] = "已发货"
            statusMap["7"] = "已完成"
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initListener() {
        // Reset clears every initialized filter to empty and sets status to "-1" with the label
        // 全部, the first entry of either statusMap. Nothing is returned until the filter button is
        // pressed.
        findViewById<TextView>(R.id.toolbar_text).setOnClickListener {
            if (::empName.isInitialized) {
                empName = ""
                findViewById<VelveVoEditText>(R.id.dsCreateEmpName).editText.setText("")
            }
            if (::code.isInitialized) {
                code = ""
                findViewById<VelveVoEditText>(R.id.dsCode).editText.setText("")
            }
            if (::supplierId.isInitialized) {
                supplierId = ""
                supplierName = ""
                findViewById<VelveVoEditText>(R.id.dsSupplier).editText.setText("")
            }
            if (::provOrderNo.isInitialized) {
                provOrderNo = ""
                findViewById<VelveVoEditText>(R.id.dsProvOrderNo).editText.setText("")
            }
            if (::start.isInitialized && ::end.isInitialized) {
                start = ""
                end = ""
                findViewById<TextView>(R.id.direct_start_time).text = this.start
                findViewById<TextView>(R.id.direct_end_time).text = this.end
            }
            if (::status.isInitialized) {
                status = "-1"
                findViewById<TextView>(R.id.dsStatus).text = "全部"
            }
        }
        // These assignments run after initView, so the provOrderNo row's visibility is already
        // decided. From here on provOrderNo is always initialized and the filter button always
        // returns the dsProvOrderNo text. The !! also makes provOrderNo a required extra for every
        // order type.
        orderType = intent.getStringExtra("orderType")!!
        provOrderNo = intent.getStringExtra("provOrderNo")!!
        // Builds the result. code, provOrderNo and the dates come from the on-screen text, while
        // supplier and status come from the fields that the picker, wheel, clear and reset
        // handlers keep up to date.
        findViewById<Button>(R.id.filter).setOnClickListener {
            val intent = Intent()
            if (::empName.isInitialized) {
                intent.putExtra("createEmpName", findViewById<VelveVoEditText>(R.id.dsCreateEmpName).editText.text.toString())
            }
            if (::code.isInitialized) {
                intent.putExtra("code", findViewById<VelveVoEditText>(R.id.dsCode).editText.text.toString())
            }
            if (::supplierId.isInitialized) {
                intent.putExtra("supplierName", supplierName)
                intent.putExtra("supplier", supplierId)
            }
            if (::start.isInitialized && ::end.isInitialized) {
                intent.putExtra("start", findViewById<TextView>(R.id.direct_start_time).text.toString())
                intent.putExtra("end", findViewById<TextView>(R.id.direct_end_time).text.toString())
            }
            if (::status.isInitialized) {
                intent.putExtra("status", status)
            }
            if (::provOrderNo.isInitialized) {
                intent.putExtra("provOrderNo", findViewById<VelveVoEditText>(R.id.dsProvOrderNo).editText.text.toString())
            }
            // Returns RESULT_OK even when every filter is blank.
            setResult(Activity.RESULT_OK, intent)
            finishAndAnimation()
        }
    }

    /*
    * 供应商选择回调
    * */
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data leaves the current supplier untouched.
        if (data == null) {
            return
        }
        when (requestCode) {
            // Request code 0 is the supplier picker. Its productSupplierName and productSupplierId
            // extras are required; the name is shown and the id is kept for the filter result.
            0 -> {
                //供应商列表跳转回调
                supplierName = data.getStringExtra("productSupplierName")!!
                supplierId = data.getStringExtra("productSupplierId")!!
                findViewById<VelveVoEditText>(R.id.dsSupplier).editText.setText(supplierName)
            }
        }
    }

}
