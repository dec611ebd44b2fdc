/*
 * Lets the user enter or pick a recharge amount, choose a way to pay, and start the payment.
 * doTimeTask asks the presenter for risk-control status, and rechargeRiskControlSuccess then shows
 * the allowed payment rows, picks a default payType and stores the two amount caps. The amount
 * field, six preset checkboxes and the fields etRecharge and et1000or10000 work together: ticking
 * a preset fills the field, and unticking it restores what was typed before. Submitting branches
 * on payType. Bank transfer needs a phone-state permission and opens RechargeApplyActivity. The
 * online types call the server, whose success hands off to PayUtils or to
 * RechargeOtherPayActivity. The mini-program types launch directly. Any result with data from a
 * child screen finishes this one with RESULT_OK.
 */
package com.erp.ccb.activity.mine.recharge

import android.content.Context
import android.os.Bundle
import com.velvevo.pub.util.jumpNewPage
import android.Manifest
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvevo.erp.ccb.RechargeBean
import com.velvevo.erp.ccb.RechargeInfoBean
import com.velvevo.erp.ccb.RechargePresenter
import com.velvevo.erp.ccb.RechargeView
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.putSharedPreString
import com.velvevo.pub.util.showToast
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.base.setRechargeMoney
import com.erp.ccb.util.PayUtils
import com.erp.ccb.util.startZhiFubaoMinApp
import com.erp.ccb.util.toWXMiniAppPay
import com.belteno.ccb.R

/**
 * Amount key. It is the same literal as "recharge_money", which initData reads and rechargePay
 * writes.
 */
const val ACTIVITY_RECHARGE = "recharge_money"
const val ACTIVITY_RECHARGE_CALLBACK_CODE = "ACTIVITY_RECHARGE_CALLBACK_CODE"
const val ACTIVITY_RECHARGE_SELEDT = "RechargeSelectActivity"
/**
 * Keys 652 to 655 are the ones RechargeOtherPayActivity reads. rechargeOnlineSuccess writes the
 * same values as string literals.
 */
const val BUNDLE_PAY_OTHER_TYPE = "BUNDLE_PAY_OTHER_TYPE"
const val BUNDLE_PAY_OTHER_AMOUNT = "BUNDLE_PAY_OTHER_AMOUNT"
const val BUNDLE_PAY_PAYMENT_ID = "paymentId"
const val BUNDLE_PAY_OTHER_QR = "qrCodeImgUrl"
/**
 * Same value as the literal key under which rechargeOnlineSuccess saves the appId from the server.
 */
const val SP_WX_PAY_APP_ID = "SP_WX_PAY_APP_ID"

/**
 * Entry point that opens this screen with a preset amount, which initData then places in the
 * field.
 */
fun gotoRechargeSelectActivity(context: Context, money: String) {
    val bundle = Bundle()
    bundle.putString(ACTIVITY_RECHARGE, money)
    jumpNewPage(context, RechargeSelectActivity::class.java, bundle)
}

class RechargeSelectActivity :BaseActivity() , RechargeView{
    private var isMinAppAlipay = false
    /**
     * Set from the callback extra in onNewIntent.
     */
    private var isWechatPaySuccess = false

    private val rechargePresenter = RechargePresenter()
    /**手动输入的金额,取消选择框时恢复**/
    private var etRecharge = ""
    /**
     * Field text from the previous change, used to spot a switch between "1000" and "10000".
     * Typing one extra 0 after the 1000 preset gives 10000, which is itself a preset value.
     */
    private var et1000or10000 = ""
    /**
     * payType codes: 0 bank transfer, 1 WeChat, 2 Alipay, 3 paid by others, 4 WeChat mini program,
     * 5 Alipay mini program. It stays "0" until the risk-control reply picks a default.
     */
    var payType = "0"
    /**
     * Used only when payType is "3": "1" WeChat, "2" Alipay. It is sent to the server as the pay
     * type.
     */
    private var otherPayType = "1"
    /** 转账最大金额**/
    private var maxRransferAmount = ""
    /** 在线充值 最大金额**/
    private var onlineMaxRechargeAmount = ""
    /**最大金额 **/
    private var rechargeHintAmount = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_select)
        toolbarStyle(
            1,
            "充值","充值记录", null,null,true,false
        )
        initData()
        initFocus()
        initListeners()
    }

    private fun initData() {
        findViewById<TextView>(R.id.recharge_scan_content).text=getSharedPreString("msgTransferRecordBank", "")
        findViewById<TextView>(R.id.recharge_bank_content).text=getSharedPreString("msgTransferRecord", "")
        // Setting the text here runs the TextWatcher, so a preset amount is checked against the
        // cap like typed input.
        var rechageMoney= intent.getStringExtra("recharge_money")
        if(rechageMoney!=null){
            findViewById<EditText>(R.id.recharge_money).setText(rechageMoney)
        }
    }

    private fun initFocus() {
        findViewById<EditText>(R.id.recharge_money).isFocusable=true
        findViewById<EditText>(R.id.recharge_money).isFocusableInTouchMode=true
        findViewById<EditText>(R.id.recharge_money).requestFocus()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent throws. Otherwise the callback flag is read and the amount field is
        // emptied.
        if (intent == null) throw NullPointerException()
        isWechatPaySuccess = intent.getBooleanExtra(
            "ACTIVITY_RECHARGE_CALLBACK_CODE",
            false
        )
        setTextRecharge("")

    }
    override fun doTimeTask() {
        rechargePresenter.attachView(this)
        // Payment rows stay as laid out until this reply; rechargeRiskControlSuccess then shows
        // the allowed ones.
        rechargePresenter.rechageriskControl("http://api.example/transfer/riskControlStatus/")
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.recharge_history).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                jumpNewPage(this@RechargeSelectActivity,RechargeHistoryActivity::class.java)
            }
        })
        //金额输入框检测
        findViewById<EditText>(R.id.recharge_money).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                val amount = findViewById<EditText>(R.id.recharge_money).text.trim().toString()
                try {
                    if (amount.isNotEmpty()) {
                        //只输入.时补成0.
                        if (".".equals(amount)) setTextRecharge("0.")
                        //判断金额是否超过最大充值金额
                        else inputAmountMoreRechargeToast()
                    }
                    //金额不是选择框中的金额，或在1000与10000之间变化时才清除选择框
                    if (!("1000" == amount || "2000" == amount || "3000" == amount || "5000" == amount || "8000" == amount || "10000" == amount) || (et1000or10000 == "1000" && "10000" == amount) || (et1000or10000 == "10000" && "1000" == amount)) {
                        //输入框输入数字不是选择框中的就保存记录,并且清除选择框的选择
                        etRecharge = findViewById<EditText>(R.id.recharge_money)!!.text!!.trim().toString()
                        clearState()
                    }
                    et1000or10000 = findViewById<EditText>(R.id.recharge_money).text.trim().toString()
                    //判断小数点后面几位，大于两位时，保留两位
                    if (amount.contains(".")) {
                        val pointLocation = amount.indexOf(".")
                        val point = amount.substring(pointLocation)
                        if (point.length > 3) {
                            setTextRecharge(amount.substring(0, amount.indexOf(".") + 3))
                        }
                    }
                }catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        })
        //多选按钮
        //1000选择监听
        findViewById<CheckBox>(R.id.cb_one).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                checkBox(findViewById(R.id.cb_one),p1,"1000")
            }
        })
        //2000选择监听
        findViewById<CheckBox>(R.id.cb_two).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                checkBox(findViewById(R.id.cb_two),p1,"2000")
            }
        })
        //3000选择监听
        findViewById<CheckBox>(R.id.cb_three).setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                checkBox(findViewById(R.id.cb_three),p1,"3000")
            }
        })
        //5000选择监听
        findViewById<CheckBox>(R.id.cb_five).setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                checkBox(findViewById(R.id.cb_five),p1,"5000")
            }
        })
        //8000选择监听
        findViewById<CheckBox>(R.id.cb_eight).setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                checkBox(findViewById(R.id.cb_eight),p1,"8000")
            }
        })
        //10000选择监听
        findViewById<CheckBox>(R.id.cb_ten).setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                checkBox(findViewById(R.id.cb_ten),p1,"10000")
            }
        })
        findViewById<RelativeLayout>(R.id.recharge_bank_rl).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // payType must be set before setSelectImage, because setSelectImage runs
                // checkSelectType first and picks the cap from payType.
                payType = "0"
                setSelectImage(findViewById<ImageView>(R.id.recharge_bank_select))
            }
        })
        //weichat选择
        findViewById<ConstraintLayout>(R.id.rl_recharge_wechat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                payType = "1"
                setSelectImage(findViewById<ImageView>(R.id.recharge_wechat_select))
            }
        })
        //alipay选择
        findViewById<ConstraintLayout>(R.id.rl_recharge_ali).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                payType = "2"
                setSelectImage(findViewById<ImageView>(R.id.recharge_ali_select))
            }
        })
        //其他充值方式选择
        findViewById<RelativeLayout>(R.id.rl_recharge_other_rl).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                payType = "3"
                setSelectImage(findViewById<ImageView>(R.id.recharge_other_select))
                // 滚动到底部
                findViewById<ScrollView>(R.id.scrollview).post(object : Runnable {
                    override fun run() {
                        findViewById<ScrollView>(R.id.scrollview).fullScroll(ScrollView.FOCUS_DOWN)
                    }
                })
            }
        })
        //微信小程序
        findViewById<ConstraintLayout>(R.id.rl_recharge_min_app_rl).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                payType = "4"
                setSelectImage(findViewById<ImageView>(R.id.recharge_min_app_select))
            }
        })
        //支付宝小程序
        findViewById<ConstraintLayout>(R.id.rl_recharge_ali_mini).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                payType = "5"
                setSelectImage(findViewById<ImageView>(R.id.recharge_ali_mini_select))
            }
        })
        //微信支付方式
        findViewById<RelativeLayout>(R.id.recharge_other_detial_wechat).setOnClickListener(object : View.OnClickListener {
            // Changes only the sub-choice for paid-by-others. payType stays "3".
            override fun onClick(p0: View?) {
                setOtherSelectImage(findViewById<ImageView>(R.id.recharge_other_wechat_select))
                otherPayType = "1"
            }
        })
        //支付宝支付方式
        findViewById<RelativeLayout>(R.id.recharge_other_detial_alipay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                setOtherSelectImage(findViewById<ImageView>(R.id.recharge_other_alipay_select))
                otherPayType = "2"
            }
        })
        //提交充值申请
        findViewById<Button>(R.id.recharge_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val rechargeAmount = findViewById<EditText>(R.id.recharge_money).text.trim().toString()
                // Anything that parses to 0, such as "0" or "0.", falls through to the "greater
                // than 0.01" toast.
                if (rechargeAmount.isNotEmpty() && rechargeAmount.toDouble() > 0) {
                        // "1" and "2" send their own code with channel "2". "3" sends otherPayType
                        // with channel "6".
                        when (payType) {
                            "0" -> checkPhonePermission()
                            "1" -> toWechatAndAliPay(rechargeAmount, payType, "2")
                            "2" -> toWechatAndAliPay(rechargeAmount, payType, "2")
                            "3" -> toWechatAndAliPay(rechargeAmount, otherPayType, "6")
                            "4" -> { //微信小程序
                                // The same preference is set to "0" before every mini-program
                                // launch and in rechargeOnlineSuccess.
                                putSharedPreString("SP_WX_ZFB_PAY_TYPE", "0")
                                toWXMiniAppPay("1", rechargeAmount)
                            }
                            "5" -> { //支付宝小程序
                                putSharedPreString("SP_WX_ZFB_PAY_TYPE", "0")
                                startZhiFubaoMinApp(this@RechargeSelectActivity, rechargeAmount, "1")
                            }
                        }
                } else if (rechargeAmount.isEmpty()) {
                    showToast("充值金额不能为空！")
                } else {
                    showToast("充值金额必须大于0.01")
                }
            }
        })
        // The toolbar text opens RechargePayHistoryActivity, while the recharge_history image
        // opens RechargeHistoryActivity.
        findViewById<TextView>(R.id.toolbar_text).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                jumpNewPage(this@RechargeSelectActivity,RechargePayHistoryActivity::class.java)
            }
        })
    }

    //输入金额判断是否超过转账或这支付宝最大充值金额
    private fun inputAmountMoreRechargeToast() {
        val amountStr: String = findViewById<EditText>(R.id.recharge_money).text.trim().toString()
        if (amountStr.isNotEmpty()) {
            val amount = amountStr.toDouble()
            // With no limit known yet, 200000 is the cap. The entered amount is compared as a
            // Double against the limit parsed as a Double.
            val maxRecharge = if (rechargeHintAmount.isEmpty()) "200000" else rechargeHintAmount
            if (amount> maxRecharge.toDouble()) {
                // Writing the cap into the field runs the watcher again. The cap no longer exceeds
                // itself, so this does not repeat. For example, with a cap of 50000, typing 60000
                // leaves 50000 and shows the toast.
                setTextRecharge(maxRecharge)
                showToast("单笔金额不能超过${maxRecharge}元")
            }
        }
    }

    //校验支付方式最大金额
    private fun checkSelectType() {
        // payType "0" uses the transfer limit; the online types, including "5", use the online
        // limit.
        when (payType) {
            "0" -> rechargeHintAmount = maxRransferAmount
            "1" -> rechargeHintAmount = onlineMaxRechargeAmount
            "2" -> rechargeHintAmount = onlineMaxRechargeAmount
            "3" -> rechargeHintAmount = onlineMaxRechargeAmount
            "4" -> rechargeHintAmount = onlineMaxRechargeAmount
            "5" -> rechargeHintAmount = onlineMaxRechargeAmount
        }
        // The hint shows the cap for the current payType.
        findViewById<EditText>(R.id.recharge_money).hint = "单笔金额不能超过${rechargeHintAmount}元"
        // Checks the current amount again, so moving to a method with a lower cap trims an amount
        // that is now too large.
        inputAmountMoreRechargeToast()
    }

    /**
     * 申请验证电话状态权限
     */
    private fun checkPhonePermission() {
        // Only a granted permission goes on to rechargePay. A denial shows a toast and submits
        // nothing.
        checkPermission(this,arrayOf(Manifest.permission.READ_PHONE_STATE),object : PermissionCallback(){
            override fun onGranted() {
                super.onGranted()
                rechargePay()
            }

            override fun onDenied(result: Int) {
                super.onDenied(result)
                showToast("未授予获取手机信息的权限！")
            }
        })
    }

    /**
     * 申请验证电话状态权限成功提交充值信息
     */
    private fun rechargePay() {
        // The child screen's result comes back through onActivityResult, which finishes this
        // screen.
        val rechargeAmount = findViewById<EditText>(R.id.recharge_money).text.trim().toString()
        val bundleData = Bundle()
        bundleData.putString("recharge_money", rechargeAmount)
        bundleData.putString("from", "RechargeSelectActivity")
        jumpNewPageForResult(this,RechargeApplyActivity::class.java,bundleData)
    }

    //设置选择支付类型图片
    fun setSelectImage(selectImage : ImageView?){
        // Works out the cap for the current payType, resets all six payment markers, and marks the
        // chosen one. The paid-by-others detail panel shows only for "3".
        checkSelectType()
        findViewById<ImageView>(R.id.recharge_ali_select).setImageResource(R.mipmap.adapter_coupon_default)
        findViewById<ImageView>(R.id.recharge_wechat_select).setImageResource(R.mipmap.adapter_coupon_default)
        findViewById<ImageView>(R.id.recharge_bank_select).setImageResource(R.mipmap.adapter_coupon_default)
        findViewById<ImageView>(R.id.recharge_other_select).setImageResource(R.mipmap.adapter_coupon_default)
        findViewById<ImageView>(R.id.recharge_min_app_select).setImageResource(R.mipmap.adapter_coupon_default)
        findViewById<ImageView>(R.id.recharge_ali_mini_select).setImageResource(R.mipmap.adapter_coupon_default)
        selectImage?.setImageResource(R.mipmap.adapter_coupon_select)
        if("3" == payType){
            findViewById<LinearLayout>(R.id.recharge_other_detial).visibility=View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.recharge_other_detial).visibility=View.GONE
        }
    }

    //设置选择支付类型图片
    private fun setOtherSelectImage(selectImage : ImageView?){
        // Marks one of the two paid-by-others methods and resets the other.
        findViewById<ImageView>(R.id.recharge_other_alipay_select).setImageResource(R.mipmap.recharge_other_default)
        findViewById<ImageView>(R.id.recharge_other_wechat_select).setImageResource(R.mipmap.recharge_other_default)
        selectImage?.setImageResource(R.mipmap.recharge_other_press)
    }

    //调用后台接口
    private fun toWechatAndAliPay(recharge: String,
                                  payType: String, paymentChannel: String) {
        // The payType parameter shadows the field, so for "3" the server receives otherPayType.
        rechargePresenter.rechageOnLine("http://api.example/transfer/onlineRecharge/", payType, recharge, paymentChannel)
    }

    override fun rechargeRiskControlSuccess(rechargeBean: RechargeBean) {
        Log.d("rechargeBean", "=====rechargeBean:$rechargeBean")
        // Rows are applied in order, and the last one to set payType wins. With both the WeChat
        // and mini-program flags on, the default is "4". Alipay rows are only shown and never
        // become the default.
        if (rechargeBean.riskControlSatusWx) {
            /** 默认选择微信支付 */
            findViewById<ConstraintLayout>(R.id.rl_recharge_wechat).visibility=View.VISIBLE
            payType = "1"
            setSelectImage(findViewById<ImageView>(R.id.recharge_wechat_select))
        }
        if (rechargeBean.riskControlSatusXm) {
            /** 默认选择微信小程序 */
            findViewById<ConstraintLayout>(R.id.rl_recharge_min_app_rl).visibility=View.VISIBLE
            payType = "4"
            setSelectImage(findViewById<ImageView>(R.id.recharge_min_app_select))
        }
        /** 支付宝风控状态为true时显示支付宝充值**/
        if (rechargeBean.riskControlSatusAlipay) {
            findViewById<ConstraintLayout>(R.id.rl_recharge_ali).visibility=View.VISIBLE
        }
        if (rechargeBean.riskControlSatusAlipayMicro) {
            isMinAppAlipay = rechargeBean.riskControlSatusAlipayMicro
            findViewById<ConstraintLayout>(R.id.rl_recharge_ali_mini).visibility=View.VISIBLE
        }
        // With neither WeChat flag on, bank transfer becomes the default.
        if (!rechargeBean.riskControlSatusWx && !rechargeBean.riskControlSatusXm) {
            /** 默认选择网银 */
            payType = "0"
            setSelectImage(findViewById<ImageView>(R.id.recharge_bank_select))
        }
        // The setSelectImage calls above ran checkSelectType with the old caps. The caps are
        // stored here, and checkSelectType runs again with the new values.
        maxRransferAmount = rechargeBean.maxRransferAmount
        onlineMaxRechargeAmount = rechargeBean.onlineMaxRechargeAmount
        checkSelectType()
    }

    override fun rechargeOnlineSuccess(rechargeBean: RechargeBean) {
        putSharedPreString("SP_WX_ZFB_PAY_TYPE", "0")
        // Saves the entered amount through setRechargeMoney before any payment hand-off.
        setRechargeMoney(findViewById<EditText>(R.id.recharge_money).text.trim().toString())
        // Branches on the payType field, not on the value sent. Anything other than "1" or "2"
        // opens the QR screen with otherPayType as its type.
        if ("2" == payType) { //支付宝
            PayUtils(this).aliPay(rechargeBean.orderStr)
        } else if ("1" == payType) { //微信
            PayUtils(this).wXPayPay(rechargeBean)
            putSharedPreString("SP_WX_PAY_APP_ID", rechargeBean.appId)
        } else { //其他
            // These literal keys equal BUNDLE_PAY_OTHER_TYPE, BUNDLE_PAY_OTHER_QR,
            // BUNDLE_PAY_PAYMENT_ID and BUNDLE_PAY_OTHER_AMOUNT, which RechargeOtherPayActivity
            // reads.
            var bundleData = Bundle()
            bundleData.putString("BUNDLE_PAY_OTHER_TYPE",otherPayType)
            bundleData.putString("qrCodeImgUrl",rechargeBean.qrCodeImgUrl)
            bundleData.putString("paymentId",rechargeBean.paymentId)
            bundleData.putString("BUNDLE_PAY_OTHER_AMOUNT",findViewById<EditText>(R.id.recharge_money).text.trim().toString())
            jumpNewPageForResult(this,RechargeOtherPayActivity::class.java,bundleData)

        }
    }
    private fun checkBox(
        checkBox: CheckBox?,
        isCheck: Boolean,
        recharge: String
    ) {
        // Unticks every preset and then sets this box to the requested state.
        clearState()
        checkBox?.isChecked=isCheck
        // A ticked preset writes its amount and clears the remembered amount. An unticked one
        // restores the remembered amount, or empties the field, and then clears it so it is not
        // used twice.
        if (isCheck) {
            setTextRecharge(recharge)
            etRecharge = ""     //选中状态金额为空,恢复之前状态的etRecharge = ""
        } else if (TextUtils.isEmpty(etRecharge)) {
            setTextRecharge("")
        } else {
            setTextRecharge(etRecharge)
            etRecharge = ""     //使用恢复之前状态的金额后需要清掉etRecharge,否则后面累加
        }
    }

    private fun clearState() {
        findViewById<CheckBox>(R.id.cb_one).isChecked=false
        findViewById<CheckBox>(R.id.cb_two).isChecked=false
        findViewById<CheckBox>(R.id.cb_three).isChecked=false
        findViewById<CheckBox>(R.id.cb_five).isChecked=false
        findViewById<CheckBox>(R.id.cb_eight).isChecked=false
        findViewById<CheckBox>(R.id.cb_ten).isChecked=false
    }

    private fun setTextRecharge(recharge: String) {
        findViewById<EditText>(R.id.recharge_money).setText(recharge)
        // Puts the cursor at the end of the new text.
        findViewById<EditText>(R.id.recharge_money).setSelection(recharge.length)
    }
    /**
     * These overrides only forward to the RechargeView defaults. This screen reacts only to the
     * risk-control and online-recharge callbacks.
     */
    override fun rechargeCheckPayStatusError(errorMsg: String) {
        super<RechargeView>.rechargeCheckPayStatusError(errorMsg)
    }

    override fun rechargeCheckPayStatusSuccess(
        payStatus: String,
        orderId: String,
        payAmount: String
    ) {
        super<RechargeView>.rechargeCheckPayStatusSuccess(payStatus, orderId, payAmount)
    }

    override fun rechargeCommitSuccess() {
        super<RechargeView>.rechargeCommitSuccess()
    }

    override fun rechargeDetailSuccess(rechargeBean: RechargeBean) {
        super<RechargeView>.rechargeDetailSuccess(rechargeBean)
    }

    override fun rechargeListSuccess(pageDataBean: PageDataBean<RechargeBean>) {
        super<RechargeView>.rechargeListSuccess(pageDataBean)
    }

    override fun rechargeOnlineDetailSuccess(rechargeInfoBean: RechargeInfoBean) {
        super<RechargeView>.rechargeOnlineDetailSuccess(rechargeInfoBean)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any child result with data finishes this screen with RESULT_OK, whatever the request
        // code. A null result does nothing.
        if (data == null) return
        setResult(RESULT_OK)
        finish()
    }
}
