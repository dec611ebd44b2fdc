/*
 * Shows the result screen after a successful recharge. In doTimeTask it notifies receivers under
 * "balance_account", shows the amount held in the shared rechargeMoney, then clears it. Its two
 * buttons open the recharge select or history page and finish this one. Back opens MainActivity
 * before running the base back handling.
 */
package com.erp.ccb.activity.mine.recharge

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.velvevo.pub.util.jumpNewPageAndFinish
import com.velvevo.pub.util.notifyReceivers
import com.erp.ccb.activity.MainActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.base.rechargeMoney
import com.belteno.ccb.R

class RechargeCallbackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_callback)
        toolbarStyle(0, "充值成功")
        initListeners()
    }

    private fun initListeners() {
        findViewById<TextView>(R.id.recharge_select).setOnClickListener { jumpNewPageAndFinish(this, RechargeSelectActivity::class.java) }
        findViewById<TextView>(R.id.recharge_history).setOnClickListener { jumpNewPageAndFinish(this, RechargePayHistoryActivity::class.java) }
    }

    override fun doTimeTask() {
        notifyReceivers("balance_account")
        //显示充值金额
        val tvPay = findViewById<TextView>(R.id.recharge_pay)
        tvPay.text = rechargeMoney
        // Clearing the shared value means a later open of this screen does not show this
        // recharge's amount again.
        rechargeMoney = ""
    }

    override fun clickBack() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // MainActivity is started first, so the base back handling runs with the main page already
        // launched.
        super.clickBack()
    }

}
