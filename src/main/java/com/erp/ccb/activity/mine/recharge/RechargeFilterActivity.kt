/*
 * Filter page for the recharge record list. It reads the list's current filters from the intent
 * extras when it opens. Wheel dialogs then change the type and status codes, and the reset action
 * clears all three fields. The filter button returns the trimmed name and both codes with
 * RESULT_OK. The three key constants name the extras in both directions, so the caller must read
 * and write them with the same keys.
 */
package com.erp.ccb.activity.mine.recharge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.velvevo.application.base.view.VelveVoEditText
import com.velvevo.application.base.view.wheel.listener.OnWheelClickedListener
import com.velvevo.pub.util.finishAndAnimation
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.createWheelDialog
import com.erp.ccb.util.initFilterEditText
import com.belteno.ccb.R

const val BUNDLE_RECHARGE_TYPE = "payType"
const val BUNDLE_RECHARGE_STATUS = "payStatus"
const val BUNDLE_RECHARGE_NAME = "creatUserName"

/**
 * 充值记录的筛选页：充值人、支付方式、支付状态。
 * Opens with the record list's current filters and returns all three ("" for 全部).
 */
class RechargeFilterActivity : BaseActivity() {
    /**
     * These fields hold map keys (codes), not labels. "" stands for 全部.
     */
    private var payType = ""
    private var payStatus = ""

    /** Insertion order is the order of the wheel rows. */
    private val typeMap = linkedMapOf("" to "全部", "1" to "微信支付", "2" to "支付宝支付",
            "3" to "借记卡", "4" to "信用卡")
    private val statusMap = linkedMapOf("" to "全部", "0" to "未支付", "1" to "已支付")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_filter)
        toolbarStyle(1, "筛选", "重置")

        payType = intent.getStringExtra(BUNDLE_RECHARGE_TYPE) ?: ""
        payStatus = intent.getStringExtra(BUNDLE_RECHARGE_STATUS) ?: ""
        val name = findViewById<VelveVoEditText>(R.id.recharge_filter_name)
        name.initFilterEditText(true)
        name.editText.setText(intent.getStringExtra(BUNDLE_RECHARGE_NAME) ?: "")
        val typeView = findViewById<TextView>(R.id.recharge_filter_type)
        val statusView = findViewById<TextView>(R.id.recharge_filter_status)
        // A code from the intent that is not a map key looks up null, which leaves the label
        // blank.
        typeView.text = typeMap[payType]
        statusView.text = statusMap[payStatus]

        typeView.setOnClickListener {
            // The wheel opens at the current code's position. For an unknown code, indexOf gives
            // -1, which coerceAtLeast turns into 0, so the wheel starts at 全部.
            createWheelDialog(this, typeMap.values.toTypedArray(), OnWheelClickedListener { _, index ->
                val pair = typeMap.toList()[index]
                payType = pair.first
                typeView.text = pair.second
            }, typeMap.keys.indexOf(payType).coerceAtLeast(0))
        }
        statusView.setOnClickListener {
            createWheelDialog(this, statusMap.values.toTypedArray(), OnWheelClickedListener { _, index ->
                val pair = statusMap.toList()[index]
                payStatus = pair.first
                statusView.text = pair.second
            }, statusMap.keys.indexOf(payStatus).coerceAtLeast(0))
        }
        // 重置
        findViewById<TextView>(R.id.toolbar_text).setOnClickListener {
            // Reset only changes what is on screen. Nothing goes back to the caller until the
            // filter button is tapped.
            name.editText.setText("")
            payType = ""
            payStatus = ""
            typeView.text = typeMap[payType]
            statusView.text = statusMap[payStatus]
        }
        findViewById<Button>(R.id.filter).setOnClickListener {
            val intent = Intent()
            // The name is trimmed, so "  ab " is returned as "ab". Type and status are returned as
            // codes.
            intent.putExtra(BUNDLE_RECHARGE_NAME, name.editText.text.toString().trim())
            intent.putExtra(BUNDLE_RECHARGE_TYPE, payType)
            intent.putExtra(BUNDLE_RECHARGE_STATUS, payStatus)
            setResult(Activity.RESULT_OK, intent)
            finishAndAnimation()
        }
    }
}
