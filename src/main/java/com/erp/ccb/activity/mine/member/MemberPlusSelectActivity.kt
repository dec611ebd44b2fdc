/*
 * Shows the PLUS membership purchase screen: non-members see the yearly price and an agreement
 * checkbox, and members see their store name, expiry date, renewal price and up to two claimable
 * coupons. Prices come from memberPresenter and coupons from couponPresenter. Payment opens the
 * pay-type screen, and PayTypeClickListener then calls back into rechargeMember,
 * rechargeNextMember or rechargePresenter's online recharge. A successful balance payment
 * broadcasts NOTIFY_MEMBER_VERIFY, which receive answers with memberVerify, switching to the
 * member layout.
 */
package com.erp.ccb.activity.mine.member

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.app.Dialog
import android.view.View

import com.velvevo.erp.ccb.CouponPresenter
import com.velvevo.erp.ccb.CouponView
import com.velvevo.erp.ccb.MemberPresenter
import com.velvevo.erp.ccb.MemberView
import com.velvevo.erp.ccb.RechargeBean
import com.velvevo.erp.ccb.RechargePresenter
import com.velvevo.erp.ccb.RechargeView
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.putSharedPreString
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.WebViewTitleActivity
import com.erp.ccb.activity.mine.gotoPaySuccessActivity
import com.erp.ccb.activity.mine.coupon.CouponPlusListActivity
import com.erp.ccb.activity.mine.order.gotoPayTypeSelectActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.createPayWaitDialog
import com.erp.ccb.util.PayUtils
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.textChangeSize
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_member_plus_select.*

class MemberPlusSelectActivity : BaseActivity(), RechargeView, CouponView, MemberView {

    // Internal so PayTypeClickListener can start online recharges through it; its results arrive
    // through the RechargeView overrides below.
    internal val rechargePresenter = RechargePresenter()
    private val memberPresenter = MemberPresenter()
    private var couponPresenter = CouponPresenter()
    private var payDialog: Dialog? = null

    // "1" means first purchase and "2" renewal; set by the click handlers before rechargeAmount
    // and read again by PayTypeClickListener to choose between rechargeMember and
    // rechargeNextMember.
    var rechargeType: String = ""
    var isMember: Boolean = false
    var availableBalance: String = "0.00"
    var storeName: String = ""
    // Replaced by the risk control response, which falls back to this same "20000" when its value
    // is empty.
    var maxRechargeAmount: String = "20000"
    // Shown price until loadData replaces it with a non-empty server amount.
    var payUpgradeAmount = "88"
    // Stays empty until the price response carries a renewal amount; while empty, the renewal
    // click and rechargeNextMember do nothing.
    var renewalAmount = ""
    // Written by PayTypeClickListener before it starts an online recharge; rechargeOnlineSuccess
    // reads "2" as Alipay and "1" as WeChat.
    internal var payType: String = ""
    private var paymentId: String = ""
    var maturityDate = ""
    var couponFlag = -1  // -1 初始状态，0 第一张券，1 第二张券
    // Both ids are filled by loadCoupon, so a claim click before that sends an empty id.
    var couponId1 = ""  //优惠券id
    var couponId2 = ""

    // All four start true and are overwritten by rechargeRiskControlSuccess.
    private var riskControlSatusAlipay = true
    private var riskControlSatusWx = true
    private var riskControlSatusXm = true
    private var riskControlSatusAlipayMicro = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_plus_select)
        toolbarStyle(0, "购买PLUS会员")

        initData()
        initListeners()
    }

    private fun initData() {
        rechargePresenter.attachView(this)
        couponPresenter.attachView(this)
        memberPresenter.attachView(this)
        // The three string extras use the keys of the BUNDLE_RECHARGE_* constants below and are
        // required: a missing one makes !! throw.
        availableBalance = intent.getStringExtra("availableBalance")!!


        maturityDate = intent.getStringExtra("maturityDate")!!
        storeName = intent.getStringExtra("storeName")!!
        isMember = intent.getBooleanExtra("isMember", false)
        // Members get the member layout before any network call; non-members keep the purchase
        // layout until memberVerify reports otherwise.
        if (isMember) {
            refreshMemberView()
        }
        rechargePresenter.rechageriskControl("https://api.mall.example/transfer/riskControlStatus/", false)
        payDialog = createPayWaitDialog(this)
        loadData()
    }

    // The first load lets the presenter show its dialog; pull-to-refresh passes false and relies
    // on the swipe indicator, which the success callback stops.
    private fun loadData(isShowDialog: Boolean = true) {
        memberPresenter.getMemberPrice("https://api.mall.example/plusmemberprice/select", isShowDialog,success = {
            if(swipe_refresh.isRefreshing){
                swipe_refresh.isRefreshing = false
            }

            if (!it.payUpgradeAmount.isNullOrEmpty()) {
                payUpgradeAmount = it.payUpgradeAmount
                // The text is "立即支付¥" + amount + "/年", so index 4 is the currency sign, shrunk to
                // 75%.
                val price = "立即支付¥${it.payUpgradeAmount}/年"
                val sb = SpannableString(price)
                sb.setSpan(RelativeSizeSpan(0.75f), 4, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                // The start works out to 5 + amount length, so only the trailing "/年" is shrunk:
                // for "88" the text has length 9 and the span runs from 7 to 9.
                sb.setSpan(RelativeSizeSpan(0.75f), price.length - (price.length - 5 - it.payUpgradeAmount.length), price.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                member_bottom_tv.text = sb

                val sb2 = SpannableString("阅读并同意《蓝鲸云PLUS会员协议》")
                // Indices 5 to 18 run from the opening bracket to the end of the 18-character
                // string, coloring the agreement title.
                sb2.setSpan(ForegroundColorSpan(Color.parseColor("#EEC657")), 5, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                member_agreement.text = sb2
                member_beans.text = "成为PLUS会员后立送${it.rewardPoints}个小红豆"

            }
            if (!it.payUpgradeAmount.isNullOrEmpty()) {
                // The renewal price appears only when both amounts are present, with the purchase
                // price struck through beside it.
                if (!it.renewalAmount.isNullOrEmpty()) {
                    renewalAmount = it.renewalAmount
                    recharge_next_price.text = "${formatMoney(this, it.renewalAmount)} "
                    recharge_current_price.text = formatMoney(this, it.payUpgradeAmount)
                    val paint = recharge_current_price.paint
                    paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                    recharge_current_price.visibility = View.VISIBLE
                }
            }
        })
    }

    // Fills at most two coupon slots; further entries are ignored and an empty list shows the
    // empty state.
    private fun loadCoupon() {
        couponPresenter.memberCoupon("https://api.mall.example/coupon/getMomentVipCoupon", success = {
            if (it.isNotEmpty()) {
                coupon_month_empty_cl.visibility = View.GONE
                coupon_month_cl.visibility = View.VISIBLE
                val couponBean = it[0]
                coupopn_type1.text = couponBean.title
                coupopn_description1.text = couponBean.couponThreshold
                // When textChangeSize returns false, the price text is set through formatMoney
                // instead.
                if (!textChangeSize(coupopn_price1, "" + couponBean.value)) {
                    coupopn_price1.text = formatMoney(this, "" + couponBean.value)
                }
                // getFlag 0 means not yet claimed; any other value shows the claimed badge and
                // disables the claim area.
                if (couponBean.getFlag == 0) {
                    coupon_get1.text = "立即领取"
                    member_coupon_has_get_img1.visibility = View.GONE
                } else {
                    coupon_get1.text = "已领取"
                    coupon_cl_get1.isEnabled = false
                    member_coupon_has_get_img1.visibility = View.VISIBLE
                }
                couponId1 = "" + couponBean.id

                // With exactly one coupon, the second slot shows its empty state.
                if (it.size == 1) {
                    coupon_month_second_empty_cl.visibility = View.VISIBLE
                    coupon_month_second_cl.visibility = View.GONE
                } else {
                    coupon_month_second_empty_cl.visibility = View.GONE
                    coupon_month_second_cl.visibility = View.VISIBLE
                    val couponBean2 = it[1]
                    coupopn_type2.text = couponBean2.title
                    coupopn_description2.text = couponBean2.couponThreshold
                    if (!textChangeSize(coupopn_price2, "" + couponBean2.value)) {
                        coupopn_price2.text = formatMoney(this, "" + couponBean2.value)
                    }
                    if (couponBean2.getFlag == 0) {
                        coupon_get2.text = "立即领取"
                        member_coupon_has_get_img2.visibility = View.GONE
                    } else {
                        coupon_get2.text = "已领取"
                        coupon_cl_get2.isEnabled = false
                        member_coupon_has_get_img2.visibility = View.VISIBLE
                    }
                    couponId2 = "" + couponBean2.id
                }
            } else {
                coupon_month_empty_cl.visibility = View.VISIBLE
                coupon_month_cl.visibility = View.GONE
            }
        })
    }

    private fun initListeners() {
        member_recharge.setOnClickListener {
            // Purchase requires the agreement checkbox; renewal below has no such check.
            val agree = member_recharge_select.isIsCheck
            if (agree) {
                if (payUpgradeAmount.isEmpty()) return@setOnClickListener
                rechargeType = "1"
                rechargeAmount(payUpgradeAmount)
            } else {
                showToast("请先阅读并勾选开通协议！")
            }
        }

        coupon_cl_get1.setOnClickListener {
            // Reset to -1 once the claim succeeds; gainCoupon itself branches on its argument, not
            // on this field.
            couponFlag = 0
            gainCoupon(couponFlag, couponId1)
        }

        coupon_cl_get2.setOnClickListener {
            couponFlag = 1
            gainCoupon(couponFlag, couponId2)
        }

        recharge_next_cl.setOnClickListener {
            if (renewalAmount.isEmpty()) return@setOnClickListener
            rechargeType = "2"
            rechargeAmount(renewalAmount)
        }

        coupon_gain_check.setOnClickListener {
            jumpNewPage(this, CouponPlusListActivity::class.java)
        }

        swipe_refresh.setColorSchemeResources(R.color.colorRed) //刷新图标颜色
        // Reloads prices without a dialog and re-checks membership, which may switch to the member
        // layout.
        swipe_refresh.setOnRefreshListener {
            loadData(false)
            memberVerify()
        }

        toolbar_text.setOnClickListener {
            jumpNewPage(this, MemberRechargeHistoryActivity::class.java)
        }

        member_agreement.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("BUNDLE_EVENT_WEB_VIEW_URL", "https://api.mall.example/plus_member_agreement/Organization/Chapter2.html")
            bundle.putString("BUNDLE_EVENT_WEBVIEW_TITLE", "蓝鲸云PLUS会员协议")
            jumpNewPage(this, WebViewTitleActivity::class.java, bundle)
        }
    }

    // Maps rechargeType "1" to order type "3" and anything else to "4", the same mapping
    // PayTypeClickListener uses. An empty balance or amount returns silently.
    private fun rechargeAmount(payAmount: String) {
        if (availableBalance.isEmpty()) return
        if (payAmount.isEmpty()) return
        gotoPayTypeSelectActivity(this, payAmount, availableBalance, if (rechargeType == "1") "3" else "4")
    }

    // Balance payment for a first purchase. On success it opens the pay success screen with the
    // amount and broadcasts NOTIFY_MEMBER_VERIFY, which receive below handles with memberVerify,
    // plus balance_account.
    internal fun rechargeMember(payAmount: String) {
        rechargePresenter.rechageMember("https://api.mall.example/plusmember/open/update", true, success = {
            gotoPaySuccessActivity(this, "3", "", payAmount)
            notifyReceivers("NOTIFY_MEMBER_VERIFY")
            notifyReceivers("balance_account")
        }, failure = {

        })
    }

    // Reads storeName and maturityDate, so they must be set first; each call also reloads the
    // coupons.
    private fun refreshMemberView() {
        member_recharge_before_cl.visibility = View.GONE
        member_recharge_refresh_cl.visibility = View.VISIBLE
        member_bottom.visibility = View.GONE
        coupon_cl.visibility = View.VISIBLE
        toolbar_title.text = "PLUS会员"
        member_store_name.text = storeName
        member_end_time.text = maturityDate + "到期"
        toolbar_text.visibility = View.VISIBLE
        toolbar_text.text = "购买记录"

        loadCoupon()
    }

    // Renewal counterpart of rechargeMember; sends no request while renewalAmount is still empty.
    internal fun rechargeNextMember(payAmount: String) {
        if (renewalAmount.isEmpty()) return
        rechargePresenter.rechageNextMember("https://api.mall.example/plusmember/renew/update", true, success = {
            gotoPaySuccessActivity(this, "3", "", payAmount)
            notifyReceivers("NOTIFY_MEMBER_VERIFY")
            notifyReceivers("balance_account")
        })
    }

    // On success marks the slot as claimed just as loadCoupon does; couponItem values other than 0
    // or 1 change no view.
    private fun gainCoupon(couponItem: Int, couponId: String) {
        couponPresenter.couponGain("https://api.mall.example/coupon/getCoupon/", couponId, true, recycler) {
            if (couponItem == 0) {
                coupon_get1.text = "已领取"
                coupon_cl_get1.isEnabled = false
                member_coupon_has_get_img1.visibility = View.VISIBLE
            } else if (1 == couponItem) {
                coupon_get2.text = "已领取"
                coupon_cl_get2.isEnabled = false
                member_coupon_has_get_img2.visibility = View.VISIBLE
            }
            couponFlag = -1
        }
    }

    override fun rechargeRiskControlSuccess(rechargeBean: RechargeBean) {
        riskControlSatusWx = rechargeBean.riskControlSatusWx
        riskControlSatusXm = rechargeBean.riskControlSatusXm

        riskControlSatusAlipay = rechargeBean.riskControlSatusAlipay
        riskControlSatusAlipayMicro = rechargeBean.riskControlSatusAlipayMicro
        maxRechargeAmount = if (rechargeBean.maxRechargeAmount.isNullOrEmpty()) "20000" else rechargeBean.maxRechargeAmount //最大金额 没值限制2w
    }

    // Stores "2" under SP_WX_ZFB_PAY_TYPE, where the mini-program paths store "1", then starts the
    // payment chosen by payType; other payType values start none.
    override fun rechargeOnlineSuccess(rechargeBean: RechargeBean) {
        putSharedPreString("SP_WX_ZFB_PAY_TYPE", "2")
        paymentId = rechargeBean.paymentId
        if ("2" == payType) {
            PayUtils(this).aliPay(rechargeBean.orderStr)
        } else if ("1" == payType) {
            PayUtils(this).wXPayPay(rechargeBean)
            putSharedPreString("SP_WX_PAY_APP_ID", rechargeBean.appId)
        }
    }

    // Only NOTIFY_MEMBER_VERIFY is handled here; other types go only to the base class call.
    override fun receive(type: String, list: List<String>?, orderQty: String, clickIndex: Int, `object`: Any?) {
        super.receive(type, list, orderQty, clickIndex, `object`)
        when (type) {
            "NOTIFY_MEMBER_VERIFY" -> {
                memberVerify()
            }
        }
    }

    // Only isPlusMember == 1 changes state, so a non-member answer never switches the layout back.
    private fun memberVerify() {
        memberPresenter.memberVerify("https://api.mall.example/verify/plusmember", success = {
            if (it.isPlusMember == 1) {
                maturityDate = it.maturityDate
                storeName = it.name
                isMember = true
                refreshMemberView()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        rechargePresenter.detachView()
        memberPresenter.detachView()
        couponPresenter.detachView()
    }

}

/**
 * Intent keys matching the extras read in initData.
 */
const val BUNDLE_RECHARGE_MATURITY_DATE = "maturityDate"
const val BUNDLE_RECHARGE_AVAILABLE_BALANCE = "availableBalance"
const val BUNDLE_RECHARGE_IS_MEMBER = "isMember"
const val BUNDLE_RECHARGE_STORE_NAME = "storeName"

const val NOTIFY_RECHARGE_MEMBER = "NOTIFY_RECHARGE_MEMBER"
const val NOTIFY_MEMBER_VERIFY = "NOTIFY_MEMBER_VERIFY"
