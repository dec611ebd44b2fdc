/*
 * Fills the form from the order list's current filter values, lets the user change them, and sends
 * them back as the result. initView sets up the code field, the date labels and, only when opened
 * from the delivery order page, the status row; initListener adds the toolbar reset and the filter
 * button. status also acts as a flag: null means the status row is hidden, so reset and the result
 * both skip it.
 */
package com.erp.ccb.activity.mine.delivery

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
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.createDatePickerDialog
import com.erp.ccb.util.createWheelDialog
import com.erp.ccb.util.initFilterEditText
import com.belteno.ccb.R

/**
 * 商城订单列表的筛选页（订单号、下单日期；从 DeliveryOrderActivity 进入时还有订单状态）。
 * Opens with the list's current code, start and end (and status), and returns the chosen ones
 * under the same keys.
 */
class DeliveryFilterActivity : BaseActivity() {
    /**
     * Stays null unless the status row is shown; otherwise it holds a key of statusMap such as
     * "-1".
     */
    private var status: String? = null

    /** Insertion order is the order of the wheel rows. */
    private val statusMap = linkedMapOf("-1" to "全部", "1" to "待付款", "3" to "待发货",
            "5" to "待收货", "7" to "已完成", "9" to "已关闭")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same form as the direct-supply order filter.
        setContentView(R.layout.activity_direct_send_filter)
        toolbarStyle(1, "订单筛选", "重置")
        initView()
        initListener()
    }

    private fun initView() {
        findViewById<RelativeLayout>(R.id.rl_code).visibility = View.VISIBLE
        findViewById<VelveVoEditText>(R.id.dsCode).initFilterEditText(true)
        findViewById<VelveVoEditText>(R.id.dsCode).editText.setText(intent.getStringExtra(BUNDLE_FA_CODE) ?: "")

        // The order list's tabs already pick the status, so only the old delivery order page
        // filters by it here.
        if (intent.getStringExtra("from") == ACTIVITY_FROM_DELIVERY_ORDER) {
            status = intent.getStringExtra(BUNDLE_FA_STATUS) ?: "-1"
            findViewById<RelativeLayout>(R.id.rl_status).visibility = View.VISIBLE
            // A status code that is not a key of statusMap leaves the label empty while status
            // keeps that code.
            findViewById<TextView>(R.id.dsStatus).text = statusMap[status]
            findViewById<RelativeLayout>(R.id.rl_status).setOnClickListener {
                // The wheel index maps back through the map's order: index 2 gives ("3", "待发货").
                // The wheel opens on the label's text, and an empty or unknown label gives indexOf
                // -1, which is raised to 0 (全部).
                createWheelDialog(this, statusMap.values.toTypedArray(), OnWheelClickedListener { _, index ->
                    val pair = statusMap.toList()[index]
                    status = pair.first
                    findViewById<TextView>(R.id.dsStatus).text = pair.second
                }, statusMap.values.indexOf(findViewById<TextView>(R.id.dsStatus).text.toString()).coerceAtLeast(0))
            }
        }

        val startView = findViewById<TextView>(R.id.direct_start_time)
        val endView = findViewById<TextView>(R.id.direct_end_time)
        findViewById<RelativeLayout>(R.id.rl_direct_time).visibility = View.VISIBLE
        startView.text = intent.getStringExtra(BUNDLE_FA_TIME_START) ?: ""
        endView.text = intent.getStringExtra(BUNDLE_FA_TIME_END) ?: ""
        startView.setOnClickListener {
            // The start may not pass the end (or today when no end is set).
            val end = endView.text.toString()
            // Both pickers open on the label's current date, or on today when the label is empty.
            createDatePickerDialog(this, "开始日期", true, if (end.isNotEmpty()) end else getCurrentDate(),
                    date = startView.text.toString().ifEmpty { getCurrentDate() }, dateFormat = "yyyy-MM-dd",
                    clickListener = object : InputClickListener {
                        override fun onClick(msg: String, dialog: Dialog) {
                            startView.text = msg
                            // A start without an end ends today.
                            if (endView.text.toString().isEmpty()) endView.text = getCurrentDate()
                        }
                    })
        }
        endView.setOnClickListener {
            val start = startView.text.toString()
            // The end picker passes today as its bound, and passes the chosen start only when one
            // is set.
            createDatePickerDialog(this, "结束日期", true, getCurrentDate(), start.isNotEmpty(), start,
                    date = endView.text.toString().ifEmpty { getCurrentDate() }, dateFormat = "yyyy-MM-dd",
                    clickListener = object : InputClickListener {
                        override fun onClick(msg: String, dialog: Dialog) {
                            endView.text = msg
                        }
                    })
        }
    }

    private fun initListener() {
        // 重置
        findViewById<TextView>(R.id.toolbar_text).setOnClickListener {
            // Reset only clears the form. Nothing is returned until the filter button is pressed.
            findViewById<VelveVoEditText>(R.id.dsCode).editText.setText("")
            findViewById<TextView>(R.id.direct_start_time).text = ""
            findViewById<TextView>(R.id.direct_end_time).text = ""
            if (status != null) {
                // Reset sets status to "-1" rather than null, so the status row is still sent
                // back.
                status = "-1"
                findViewById<TextView>(R.id.dsStatus).text = statusMap["-1"]
            }
        }
        findViewById<Button>(R.id.filter).setOnClickListener {
            val intent = Intent()
            // Only the code is trimmed. Cleared fields are sent as empty strings rather than left
            // out.
            intent.putExtra(BUNDLE_FA_CODE, findViewById<VelveVoEditText>(R.id.dsCode).editText.text.toString().trim())
            intent.putExtra(BUNDLE_FA_TIME_START, findViewById<TextView>(R.id.direct_start_time).text.toString())
            intent.putExtra(BUNDLE_FA_TIME_END, findViewById<TextView>(R.id.direct_end_time).text.toString())
            // Without the status row, no status extra is sent, and the list keeps whatever status
            // it had.
            status?.let { intent.putExtra(BUNDLE_FA_STATUS, it) }
            setResult(Activity.RESULT_OK, intent)
            finishAndAnimation()
        }
    }
}
