/*
 * Shows the details of one online recharge, looked up by the id passed in the intent. initData
 * reads the id and pay type, then picks the icon, title and bank-logo visibility before any data
 * arrives. doTimeTask attaches the presenter and requests the detail. rechargeOnlineDetailSuccess
 * copies the returned fields into the views and loads the bank logo.
 */
package com.erp.ccb.activity.mine.recharge

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velvevo.erp.ccb.RechargeInfoBean
import com.velvevo.erp.ccb.RechargePresenter
import com.velvevo.erp.ccb.RechargeView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R

/**
 * 充值详情
 */
class RechargePayInfoActivity : BaseActivity(), RechargeView {

    /**
     * Attached in doTimeTask. Its detail result arrives through the RechargeView callback below.
     */
    private val rechargePresenter = RechargePresenter()
    private var chargeId = ""
    private var payType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_pay_info)
        toolbarStyle(0, "充值详情")
        initData()
    }

    private fun initData() {
        // Both extras are required, because !! throws when either is missing.
        // RechargePayHistoryActivity sends both when a row is tapped.
        chargeId = intent.getStringExtra("RECHARGE_ID")!!
        payType = intent.getStringExtra(PAY_TYPE)!!
        // "1" (WeChat) and "2" (Alipay) hide the bank logo and its label. Any other value is shown
        // as online banking with the bank logo visible.
        if ("1" == payType) {
            findViewById<ImageView>(R.id.recharge_info_iv).setImageResource(R.mipmap.weixin_info)
            findViewById<ImageView>(R.id.recharge_info_bank).visibility = View.GONE
            findViewById<TextView>(R.id.recharge_info_bank_tv).visibility = View.GONE
            findViewById<TextView>(R.id.recharge_info_name).setText("微信充值")
        } else if ("2" == payType) {
            findViewById<ImageView>(R.id.recharge_info_iv).setImageResource(R.mipmap.zhifubao_info)
            findViewById<ImageView>(R.id.recharge_info_bank).visibility = View.GONE
            findViewById<TextView>(R.id.recharge_info_bank_tv).visibility = View.GONE
            findViewById<TextView>(R.id.recharge_info_name).setText("支付宝充值")
        } else {
            findViewById<ImageView>(R.id.recharge_info_iv).setImageResource(R.mipmap.wangyinchog_info)
            findViewById<ImageView>(R.id.recharge_info_bank).visibility = View.VISIBLE
            findViewById<TextView>(R.id.recharge_info_bank_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.recharge_info_name).setText("网银充值")
        }
    }

    override fun doTimeTask() {
        rechargePresenter.attachView(this)
        loadList()
    }

    private fun loadList(isShowDialog: Boolean = true) {
        // Takes the chargeId set in initData, so initData must run before doTimeTask.
        rechargePresenter.rechageOnlineDetail("https://api.example/transfer/onlineDetail/", chargeId, isShowDialog)
    }

    override fun rechargeOnlineDetailSuccess(rechargeInfoBean: RechargeInfoBean) {
        super.rechargeOnlineDetailSuccess(rechargeInfoBean)
        findViewById<TextView>(R.id.recharge_info_status).text = rechargeInfoBean.payStatusName
        findViewById<TextView>(R.id.recharge_info_pay_style).text = rechargeInfoBean.payTypeName
        findViewById<TextView>(R.id.recharge_info_recharge_style).text = rechargeInfoBean.chargeTypeName
        // The bank logo loads even when initData has hidden its view, so it simply stays
        // invisible.
        PUBLIC_IMAGE_LOADER
                .showImage(this, findViewById<ImageView>(R.id.recharge_info_bank), rechargeInfoBean.bankLogo)
        findViewById<TextView>(R.id.recharge_info_creat_time).text = rechargeInfoBean.createTime
        findViewById<TextView>(R.id.recharge_info_pay_time).text = rechargeInfoBean.payTime
        findViewById<TextView>(R.id.recharge_info_people).text = rechargeInfoBean.createUserName
        // The amount goes through formatMoney instead of being shown raw.
        findViewById<TextView>(R.id.recharge_info_pay).text = formatMoney(this@RechargePayInfoActivity,
                rechargeInfoBean.chargeAmount)
    }
}
