/*
 * Shows one direct-send order in one of two modes. The first is a settlement preview built from
 * selected cart items (from DirectSendCartFragment); there status stays empty. The second is a
 * submitted order loaded by id (from DirectSendOrderActivity); there status holds the server's
 * code. onCreate reads the extras, and doTimeTask attaches the four presenters and requests risk
 * limits, membership data and the detail. dsOrderDetailSuccess fills the views and stores the
 * amounts that checkRisk, getShowAmount and refreshPayView reuse later. An empty status switches
 * on the editable preview, with address, coupons, red beans and a submit button. After creatOrder
 * succeeds, from is switched to the order path, and the reloaded detail hands straight off to the
 * payment page.
 */
package com.erp.ccb.activity.mine.direct

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvevo.erp.ccb.DirectOrderDetailBean
import com.velvevo.erp.ccb.DirectSendOrderPresenter
import com.velvevo.erp.ccb.DirectSendOrderView
import com.velvevo.erp.ccb.MemberPresenter
import com.velvevo.erp.ccb.MemberView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.RechargeBean
import com.velvevo.erp.ccb.RechargePresenter
import com.velvevo.erp.ccb.RechargeView
import com.velvevo.erp.ccb.ReturnPresenter
import com.velvevo.erp.ccb.ReturnView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.createNetworkDialog
import com.velvevo.pub.util.dip2px
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.getStatusHeight
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageAndFinish
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.parseDate
import com.velvevo.pub.util.putSharedPreString
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.mine.address.AddressListActivity
import com.erp.ccb.activity.mine.coupon.CouponSelectActivity
import com.erp.ccb.activity.mine.order.OrderCashActivity
import com.erp.ccb.activity.mine.recharge.gotoRechargeSelectActivity
import com.erp.ccb.activity.mine.trace.TraceDirListActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.createGoRechargeDialog
import com.erp.ccb.util.createMsgDialog1
import com.erp.ccb.util.createOrderOptionDialog
import com.erp.ccb.util.createPayWaitDialog
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.clipboardUtil
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.formatProductPrice
import com.erp.ccb.util.getSpannableString
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_direct_order_detail.*
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.Date
import java.util.Timer
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * Source tags and intent extra keys. onCreate, loadDetail and refreshOrderTitle compare against
 * the same strings written as literals, so any value changed here must be changed there as well.
 */
const val ACTIVITY_FROM_DIRECT_CART = "DirectSendCartFragment"
const val BUNDLE_DIR_CART_ID_STR = "seletIds"
const val BUNDLE_DIR_CART_PROID_STR = "proIds"
const val ACTIVITY_FROM_DIRECT_ORDER = "DirectSendOrderActivity"
const val BUNDLE_DIR_ORDER_TYPE = "send_type"
const val BUNDLE_DIR_ORDER_ID = "id"
const val BUNDLE_DIR_ORDER_STATUS = "orderStatus"
const val BUNDLE_DIR_ORDER_ISSERVICE = "isService"
const val BUNDLE_DIR_SUPPLIER = "suppilerId"
const val BUNDLE_ODA_DIR_ORDER_DETAIL_TITLE = "title"
const val BUNDLE_DIR_PROMOTION_LIST = "promotionList"

/**
 * 订单详情页
 */

class DirectOrderDetailActivity : BaseActivity(),DirectSendOrderView,RechargeView,MemberView,ReturnView {
    /**
     * Payment deadline, parsed from maturityTime only for status "0". loadCurrentTime compares it
     * with the server time before it starts a countdown, and it dereferences it with !!, so it
     * must be set first.
     */
    internal  var endTime: Date?=null
    /**
     * Comes from the required "from" extra. It picks the request in loadDetail and the layout
     * branch in refreshOrderTitle. creatOrder rewrites it to "DirectSendOrderActivity" once the
     * new order exists.
     */
    private lateinit   var from: String
    private   var isCheckMoreOpen = false
    /**
     * Fixed once in onCreate as status.isEmpty(). It makes every later detail response keep status
     * empty, so a cart preview stays editable even though the server sends a status.
     */
    private   var isFromCart: Boolean = false
    private  var isService: Boolean = false
    /**
     * Set by creatOrder's success callback. The next detail response then goes to transferActivity
     * instead of being rendered, and the flag is cleared after that one use.
     */
    private   var isTransferActivity: Boolean = false
    internal lateinit var mDialog: Dialog
    private lateinit   var payDialog: Dialog
    /**
     * Replaced by loadCurrentTime and cancelled and nulled by resetTime. initTimer schedules
     * nothing while it is null.
     */
    internal var timer: Timer? = null
    internal val directSendOrderPresenter = DirectSendOrderPresenter()
    internal val mReturnPresenter = ReturnPresenter()
    internal val rechargePresenter = RechargePresenter()
    private  val memberPresenter = MemberPresenter()
    /**
     * Red-bean and member fields are filled as strings by MemberVerifyHandler. refreshBeanView and
     * refreshPayView parse points and fullPoint as ints and pointPrice as a decimal.
     */
    var points = "" // 小红豆数
    var maturityDate = ""
    var storeName = ""
    var fullPoint = ""
    var pointPrice = ""
    var availableBalance = ""// 可用余额
    /**
     * The server's payable amount. In preview, getShowAmount subtracts promotionReductionAmount
     * from it before it is shown or checked.
     */
    var taotalPayAmount = ""
    var promotionReductionAmount = ""
    /**
     * Stays -1 until membership data sets it. refreshBeanView hides the join prompt only for 1 and
     * fetches the member price only for 0.
     */
    var isPlusMember = -1
    internal var orderId = ""
    internal var status = ""
    /**
     * Product ids from the proIds extra. They are sent with the delete_pro_direct_send
     * notifications, and creatOrder subtracts their count from the stored cart count.
     */
    private  val proIdList = ArrayList<String>()
    /**
     * Comma-joined cart ids from the seletIds extra. They identify the preview in every cart-side
     * request: settlement, address binding, coupons and order creation.
     */
    private   var ids: String = ""
    private   var suppilerId: String = ""
    private   var promotionList: String = ""
    private   var title: String = "订单详情"
    private   var receiveAddressId: String = ""
    /**
     * Kept as a decimal string because checkRisk parses it with BigDecimal. It falls back to
     * "20000" when the risk response has no value.
     */
    var maxRechargeAmount = "20000"
    /**
     * Both risk flags start true, so until rechargeRiskControlSuccess answers, checkRisk only
     * blocks shortfalls larger than maxRechargeAmount.
     */
    private   var riskControlSatusAlipay: Boolean = true
    private   var riskControlSatusWx: Boolean = true
    private   var payType: String = ""
    private   var paymentId: String = ""
    var isFirstOrder = ""
    var firstOrderAlert = ""
    internal var reason = ""
    private   var maturityTime: String = ""
    var products = ""
    var benefits = ""
    var benefitList = ArrayList<ProductBean>()
    /**
     * Comma-joined ids of the chosen coupons. dsOrderDetailSuccess rebuilds it from the response,
     * and it is replaced by whatever CouponSelectActivity returns.
     */
    private   var couponIds = ""
    internal var enableReturnTime = ""
    internal var enableCompensateTime = ""
    internal var haveReturn = ""
    /**
     * Ids that detail responses marked as chosen. The default-coupon badge stays visible only
     * while all of them are still selected. The set is never cleared, so ids from every response
     * accumulate.
     */
    private  val originalset = HashSet<String>() // 订单详情修改前的优惠券
    /**
     * Always two decimals, e.g. 80.5 becomes "80.50".
     */
    private  val format = DecimalFormat("0.00")
  /**
   * The order of steps matters here. Status is fixed first, and cart previews force it back to
   * empty. The amounts and balance are stored before the isTransferActivity early return, so
   * transferActivity passes the fresh values. Everything after that return only runs when the page
   * stays open.
   */
  override  fun dsOrderDetailSuccess(orderDetailBean: DirectOrderDetailBean, products:String,benefits:String){
        super<DirectSendOrderView>.dsOrderDetailSuccess(orderDetailBean, products, benefits)
        status = orderDetailBean.status.toString()
        if (isFromCart) {
            status = ""
        }
        resetDialog()
        taotalPayAmount = orderDetailBean.taotalPayAmount
        maturityTime = orderDetailBean.maturityTime
        promotionReductionAmount =
            if (orderDetailBean.promotionReductionAmount != null && orderDetailBean.promotionReductionAmount.isNotEmpty()) orderDetailBean.promotionReductionAmount else "0"
        // Defaults to "0.00" so that BigDecimal(availableBalance) in checkRisk gets a number even
        // when the server sends nothing.
        availableBalance =
            if (orderDetailBean.availableBalance != null && orderDetailBean.availableBalance.isNotEmpty()) orderDetailBean.availableBalance else "0.00"
        if (isTransferActivity) {
            transferActivity()
            isTransferActivity = false
            return
        }
        isService = orderDetailBean.isServer
        refreshBeanView()
        // Service orders show the red-bean row only after submission; all other orders always show
        // it.
        if (isService) {
            if (status.isEmpty()) {
                order_detail_red_beans_rl.visibility = View.GONE
            } else {
                order_detail_red_beans_rl.visibility = View.VISIBLE
            }
        } else {
            order_detail_red_beans_rl.visibility = View.VISIBLE
        }
        this.products = products
        this.benefits = benefits
        // Items are appended to benefitList, not swapped in. getBenefitListParmer later serialises
        // the whole list into the address update.
        if (orderDetailBean.benefitList != null && orderDetailBean.benefitList.isNotEmpty()) {
            benefitList.addAll(orderDetailBean.benefitList)
        }
        if (status.isNotEmpty()) {
            order_detail_account_total_rl.visibility = View.GONE
        }
        receiveAddressId =
            if (orderDetailBean.receiveAddressId != null && orderDetailBean.receiveAddressId.isNotEmpty()) orderDetailBean.receiveAddressId else ""
        haveReturn = orderDetailBean.haveReturn
        enableReturnTime = orderDetailBean.enableReturnTime
        enableCompensateTime = orderDetailBean.enableCompensateTime


        detail_receiver.text = orderDetailBean.contactor
        detail_mobile.text = orderDetailBean.mobilePhone
        order_detail_location_tv.text = "收货地址:" + orderDetailBean.address
        // A default address has its plain text replaced by a spannable that carries the
        // default-address icon in front of the address.
        if (orderDetailBean.isDefaultReceiveAddress != null && "1" == orderDetailBean.isDefaultReceiveAddress ) {
            order_detail_location_tv.text =
                getSpannableString(this, R.mipmap.address_default, orderDetailBean.address)
        }
        // The arrow appears only in preview, which matches changeAddress opening the address list
        // only while status is empty.
        if (status.isEmpty()) {
            address_arrow.visibility = View.VISIBLE // 设置收货地址
        } else {
            address_arrow.visibility = View.GONE
        }
        if (orderDetailBean.telephone != null && orderDetailBean.telephone.isNotEmpty()) {
            detail_other_tel.text = "(其他电话:" + orderDetailBean.telephone + ")"
        } else {
            detail_other_tel.text = "(其他电话:--)"
        }

        val detailImageAdapter = OrderImageAdapter(this,orderDetailBean,this@DirectOrderDetailActivity,
            R.layout.recycler_item_image,
            PUBLIC_IMAGE_LOADER,orderDetailBean.imgUrls)
        order_detail_recyclerview.overScrollMode = View.OVER_SCROLL_NEVER
        order_detail_recyclerview.layoutManager =
            LinearLayoutManager(this@DirectOrderDetailActivity, LinearLayoutManager.HORIZONTAL, false)
        order_detail_recyclerview.adapter = detailImageAdapter
        // 设置图片
        order_detail_list_num.text = "共" + orderDetailBean.totalProduct + "种"
        // A submitted order with no remark shows a single space. In preview, the remark text is
        // copied as it is.
        if (status.isNotEmpty() && orderDetailBean.description.isEmpty()) {
            detail_message_text.text = " "
        } else {
            detail_message_text.text = orderDetailBean.description
        }
        // Preview shows the promotion-reduced amount, and a submitted order shows the server
        // amount. For example, taotalPayAmount "100.00" with promotionReductionAmount "15" shows
        // "85.00".
        val showAmount = if (status.isEmpty()) { // 状态是未提交
            getShowAmount()
        } else {
            taotalPayAmount
        }
        detail_amount.text = formatMoney(
            this,
            orderDetailBean.totalAmount
        )
        detail_pay.text = formatMoney(
            this,
            showAmount
        )
        formatProductPrice(detail_pay1, showAmount)

        promotion_tv.text = "-" + formatMoney(this, orderDetailBean.promotionReductionAmount)
        detail_promotion.text = "-" + formatMoney(this, orderDetailBean.promotionReductionAmount)
        // Re-applies the red-bean deduction if the switch is already on, so the just-written total
        // does not lose it.
        refreshPayView(order_red_state_iv.isIsCheck)

        if (status.isEmpty()) {
            detail_account.text = "资金账户可用余额(" + (if (orderDetailBean.availableBalance.isNotEmpty()) formatMoney(
                this,
                orderDetailBean.availableBalance
            ) else "0.00") + ")"
        }
        order_detail_red_beans.text = "-" + formatMoney(
            this,
            if (orderDetailBean.point != null && orderDetailBean.point.isNotEmpty()) orderDetailBean.point else "0.00"
        )
        order_detail_code.text = orderDetailBean.orderCode
        order_detail_apply_time.text = orderDetailBean.createTime
        order_detail_check_people.text = orderDetailBean.createEmpName
        order_detail_state.text = orderDetailBean.statusName

        supplierName.text = orderDetailBean.supplierName
        order_detail_supply_state.text = orderDetailBean.supplierStatusName
        order_detail_supply_time.text = orderDetailBean.approveTime
        detail_message_server_text.text = orderDetailBean.supplierRemark
        reason = orderDetailBean.reason

        // Non-service orders show the delivery-fee rows; service orders show the supplier logo
        // instead.
        if (!orderDetailBean.isServer) {
            transport_charge_rl.visibility = View.VISIBLE
            transport_derate_rl.visibility = View.VISIBLE
            transport_change_rl.visibility = View.VISIBLE
            pre_order_detail_amount_rl.visibility = View.VISIBLE
            transport_charge.text =
                formatMoney(this, orderDetailBean.totalDeliveryFeeCalcAmount)
            transport_derate.text =
                formatMoney(this, orderDetailBean.totalDeliveryFeeReduceAmount)
            detail_rate_amount.text = "+" + formatMoney(
                this,
                orderDetailBean.totalPayDeliveryFeeReduceAmount
            )
        } else {
            supplier_logo.visibility = View.VISIBLE
        }

        order_detail_return_reason.text = orderDetailBean.supplierDescription
        // A successful load swaps the error view back to the content; dsOrderDetailFail does the
        // reverse.
        if (content.visibility == View.GONE) {
            content.visibility = View.VISIBLE
            network_fail.visibility = View.GONE
        }

        if(orderDetailBean.supplierMobilePhone == null || orderDetailBean.supplierMobilePhone.isEmpty()){
            supplier_phone_rl.visibility = View.GONE
        }

        detail_coupon.text =
            "-" + formatMoney(this, orderDetailBean.selectedCouponDiscountAmount)
        // Counts coupons whose selected value is "0". For example, ids a, b, c with selected "0",
        // "1", "0" give size 2, couponIds "a,c" once the trailing comma is cut, and originalset
        // gains a and c.
        var size = 0
        if (orderDetailBean.couponList.isNotEmpty()) {
            couponIds = ""
            for (bean in orderDetailBean.couponList) {
                if ("0" == bean.selected) {
                    size++
                    couponIds += bean.id + ","
                    originalset.add(bean.id)
                }
            }
            var hasSize = ""
            if (size > 0) {
                hasSize += size.toString()
            }
            if (couponIds.contains(",")) {
                couponIds = couponIds.substring(0, couponIds.length - 1)
            }

            if (couponIds.isNotEmpty()) {
                if(status.isEmpty()){
                     coupon_default_select_img.visibility = View.VISIBLE // 马上强制显示
                }
            }

            // The count text reads "已用" on a submitted order and "已选" in preview.
            if (hasSize.isNotEmpty()) {
                if(status.isNotEmpty()){
                    order_detail_coupon.text = ("已用" + hasSize + "张,"+formatMoney(this, orderDetailBean.selectedCouponDiscountAmount))
                } else {
                    order_detail_coupon.text = ("已选" + hasSize + "张,"+formatMoney(this, orderDetailBean.selectedCouponDiscountAmount))
                }

            } else {
                if (orderDetailBean.couponList.isEmpty()) {
                    order_detail_coupon.text = "未使用"
                    detail_coupon_iv.visibility = View.INVISIBLE
                    rl_coupon.isEnabled = false
                } else {
                    // No coupon is counted here. Submitted orders lock the row, while preview
                    // leaves it tappable with an empty text and a hint.
                    if (status.isNotEmpty()) {
                        order_detail_coupon.text = "未使用"
                        detail_coupon_iv.visibility = View.INVISIBLE
                        rl_coupon.isEnabled = false
                    } else {
                        order_detail_coupon.hint = "请选择"
                        order_detail_coupon.setText("")
                    }
                }
            }
        } else {
            order_detail_coupon.text = "未使用"
            detail_coupon_iv.visibility = View.INVISIBLE
            rl_coupon.isEnabled = false
        }
        // The listener is rebound on each response so that it reads this response's couponList. It
        // opens the coupon picker with request code 2 only when coupons exist, and
        // onActivityResult applies the returned ids.
        rl_coupon.setOnClickListener {
            val bundle = Bundle()
            if (orderDetailBean.couponList != null && orderDetailBean.couponList.isNotEmpty()) {
                bundle.putString("orderStatus", status)
                bundle.putString("ids", ids)
                bundle.putString("id", orderId)
                bundle.putString("couponIds", couponIds)
                bundle.putBoolean("isFromDeliveryOrderDetailActivity", true)
                jumpNewPageForResult(
                    this@DirectOrderDetailActivity,
                    CouponSelectActivity::class.java,
                    bundle,
                    2
                )
            }
        }
        supplier_phone.setOnClickListener(ContactServiceClickListener(this@DirectOrderDetailActivity,orderDetailBean)) // 卖方联系电话
        // Taps are always accepted, but changeAddress ignores them unless the page is a preview.
        adress_main_rl.setOnClickListener {
            changeAddress()
        }
        // OrderActionClickListener receives the activity and serves the after-sale / compensation
        // button.
        order_apply.setOnClickListener(OrderActionClickListener(this@DirectOrderDetailActivity))
        order_detail_red_beans_tv.setOnClickListener {
            createMsgDialog1(this,
                "小红豆使用规则",
                getString(R.string.member_beans), false, null, "我知道了")
        }
        // Runs again because status, reason, haveReturn and the return and compensation times set
        // above decide which action buttons refreshOrderTitle shows.
        refreshOrderTitle()
    }

    /**
     * Shows the reload view in place of the content. doTimeTask has already wired that view's
     * reload listener to loadDetail.
     */
    override fun dsOrderDetailFail(){
        super<DirectSendOrderView>.dsOrderDetailFail()
        if (network_fail.visibility == View.GONE) {
            network_fail.visibility = View.VISIBLE
            content.visibility = View.GONE
        }
    }

    /**
     * After a delete or cancel, it refreshes the order list with type 1 and the membership data,
     * then leaves through clickBack.
     */
    override fun orderDelOrBackSuccess(){
        super<DirectSendOrderView>.orderDelOrBackSuccess()
        notifyReceivers("change_order_list", type = 1)
        notifyReceivers("NOTIFY_MEMBER_VERIFY")
        clickBack()
    }

    override fun orderSettlementError(){
        resetDialog()
    }

    override fun orderSettlementSuccess(orderId:String, payAmount:String){

    }

    /**
     * Stores both risk flags and the recharge ceiling. An empty or missing ceiling falls back to
     * "20000".
     */
    override fun rechargeRiskControlSuccess(rechargeBean: RechargeBean){
        riskControlSatusWx = rechargeBean.riskControlSatusWx
        riskControlSatusAlipay = rechargeBean.riskControlSatusAlipay
        maxRechargeAmount = if (rechargeBean.maxRechargeAmount != null && rechargeBean.maxRechargeAmount.isNotEmpty()) rechargeBean.maxRechargeAmount else "20000"
    }

    override fun orderDetailError(){
        super<DirectSendOrderView>.orderDetailError()
        resetDialog()
    }

    /**
     * Leaving an unsubmitted preview sends proIdList in a delete_pro_direct_send notification with
     * an empty dcId. A submitted order sends nothing extra.
     */
    override fun clickBack(){
        super.clickBack()
        if (status.isEmpty()) {
            notifyReceivers("delete_pro_direct_send", proIdList, dcId = "")
        }
    }

    /**
     * Dismisses the dialogs and cancels the Timer, so the scheduled countdown task stops firing
     * once the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        resetDialog()
        resetTime()
    }

    /**
     * Request codes are 1 for the address list, 2 for the coupon picker and 5 for the cart opened
     * by "another order". A result without data is ignored before the codes are checked, so code 5
     * closes this page only when the cart returned an Intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) {
            return
        }
        if (requestCode == 1) { // 收货地址
            // Binds the new address on the server together with the current coupons and benefit
            // list. The response is rendered by updateAddressOrCoupons with isRefreshAddressId
            // true.
            receiveAddressId = data.getStringExtra("id")!!
            val adressListParmer = getBenefitListParmer()
            directSendOrderPresenter.orderBindAddressId(
                "https://api.shop.example/order/supplier/updateReceiveAddress",
                ids,
                receiveAddressId,
                couponIds,
                adressListParmer,
                { updateAddressOrCoupons(it,true) }
            )
        }
        if (requestCode == 2) {
            // Coupon picks only count in preview, because a submitted order's coupons are fixed.
            if (status.isEmpty()) {
                // 点击完优惠券
                couponIds = data.getStringExtra("couponIds")!!
                upDateCoupon(couponIds) // 更新价格
            }
        }
        // Passes RESULT_OK on to this page's caller and closes it.
        if (requestCode == 5) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }

    /**
     * The "from" extra is required because of !!. Each source needs its own extras to be present,
     * or the matching !! throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_direct_order_detail)
        from = intent.getStringExtra("from")!!
        when (from) {
            "DirectSendOrderActivity" -> {
                orderId = intent.getStringExtra("id")!!
                status = intent.getStringExtra("orderStatus")!!
            }
            "DirectSendCartFragment" -> {
                status = ""
                order_detail_delet.visibility = View.GONE // 删除
                order_detail_bottom_ll.visibility = View.GONE
                ids = intent.getStringExtra("seletIds")!!

                getIdList(intent.getStringExtra("proIds"))
                suppilerId = intent.getStringExtra("suppilerId")!!
                promotionList = intent.getStringExtra("promotionList")!!
                title = intent.getStringExtra("title")!!
            }
        }
        // Computed after the when block, so an unknown from value leaves status "" and is treated
        // as a cart preview.
        isFromCart = status.isEmpty()

        toolbarStyle(
            0,
            title = title
        )

        // initData must run before anything that calls resetDialog, because mDialog and payDialog
        // are lateinit.
        initData()
        initListeners()
    }
    /**
     * Creates the loading and payment-wait dialogs and the first Timer. It draws the title area
     * from the extras' status before any detail arrives.
     */
    private fun initData() {
        mDialog = createNetworkDialog(this)
        payDialog = createPayWaitDialog(this)
        timer = Timer()
        refreshOrderTitle()
    }

    /**
     * Splits the comma list into proIdList. For example, "p1,p2" gives [p1, p2] and "" gives one
     * empty entry. A null listStr makes list!! throw.
     */
    private fun getIdList(listStr: String?) {
        proIdList.clear()
        val list = listStr?.split(",")
        for (string in list!!) {
            proIdList.add(string)
        }
    }

    private fun initListeners() {
        detail_message_text.setOnClickListener(DetailMessageClickListener(this@DirectOrderDetailActivity))
        // The seller-remark dialog opens only when the remark holds more than whitespace.
        detail_message_server_text.setOnClickListener {
            val content = detail_message_server_text.text.toString()
            if(content.trim().isEmpty()){
                return@setOnClickListener
            }
            createOrderOptionDialog(this,
                "卖方备注", detail_message_server_text.text.toString(), null)
        }
        order_code_copy.setOnClickListener {
            val orderCode = order_detail_code.text.toString()
            clipboardUtil(orderCode.trim())
        }
        // Flips the "view more" state and redraws the label, icon and the extra info section.
        order_close_open_rl.setOnClickListener { // 查看更多
            if (isCheckMoreOpen) {
                isCheckMoreOpen = false
            } else {
                isCheckMoreOpen = true
            }
            updateCheckMore()
        }
        item_recycler_click.setOnClickListener {        // 跳转更多菜品
            gotoOrderDetails()
        }
    }

    private fun updateCheckMore() {
        if (isCheckMoreOpen) {
            order_close_open_tv.text = "收起"
            order_close_open_iv.setImageResource(R.mipmap.order_detail_goto_close)
            order_check_more_info_ll.visibility = View.VISIBLE
        } else {
            order_close_open_tv.text = "查看更多"
            order_close_open_iv.setImageResource(R.mipmap.order_detail_more)
            order_check_more_info_ll.visibility = View.GONE
        }
    }

    /**
     * Returns true while the deadline is still after the given time. For example, an end of 10:00
     * and a current time of 09:59 give true.
     */
    private fun checkOrderTime(endTime: Date, currentTime: Date?): Boolean {
        return endTime.after(currentTime)
    }

    /**
     * Wraps the start time in a Ref.ObjectRef, a mutable holder that OrderCountdownTask receives.
     * The task runs after 1 ms and then every 1000 ms, and only when a Timer exists.
     */
    private fun initTimer(currentTimeD: Date?) { //currentTime当前时间，
        val ref = Ref.ObjectRef<Date?>()
        ref.element = currentTimeD
        if (timer != null) {
            timer?.schedule(OrderCountdownTask(this@DirectOrderDetailActivity,ref), 1, 1000)
        }
    }

    /**
     * Attaches all presenters before any request so that their callbacks reach this view. The risk
     * limits load silently; membership and the detail load next.
     */
    override fun doTimeTask() {
        directSendOrderPresenter.attachView(this)
        mReturnPresenter.attachView(this)
        rechargePresenter.attachView(this)
        memberPresenter.attachView(this)
        rechargePresenter.rechageriskControl("https://api.shop.example/transfer/riskControlStatus/", isShowDialog = false)
        memberVerify()
        loadDetail()

        network_fail.setOnReloadListener(View.OnClickListener {
            loadDetail()
        })
    }

    /**
     * A change_order_detail broadcast re-requests the detail by orderId, with
     * ReceiveOrderDetailHandler as the success callback.
     */
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        if (type == "change_order_detail") {
            directSendOrderPresenter.orderDetail("https://api.shop.example/order/supplier/detail/", orderId, success = ReceiveOrderDetailHandler)
        }
    }

    /**
     * The order branch loads by orderId. The cart branch asks for a settlement with ids and
     * promotionList. That branch sends the receiveAddressId parameter, not the field of the same
     * name, and the shown calls pass none, so the id sent is empty.
     */
    private fun loadDetail(receiveAddressId: String = "", isShowDialog: Boolean = true) {
        when (from) {
            "DirectSendOrderActivity" -> {
                directSendOrderPresenter.orderDetail("https://api.shop.example/order/supplier/detail/", orderId, isShowDialog,OrderDetailLoadCallback)
            }
            "DirectSendCartFragment" -> {
                directSendOrderPresenter.orderIdsDetail("https://api.shop.example/cart/supplier/settlement/", ids, receiveAddressId, promotionList, isShowDialog)
            }
        }
    }

    /**
     * In order mode, every action button is hidden first and then re-shown per status, so buttons
     * from an earlier status never linger. In preview mode, only the submit button is wired.
     */
    internal fun refreshOrderTitle() {
        if (this.from == "DirectSendOrderActivity") {
            // From API 21, the toolbar grows by the status-bar height plus 45dp and is padded by
            // that height, so its content sits below the status bar.
            if (Build.VERSION.SDK_INT >= 21) {
                val layoutParams: ConstraintLayout.LayoutParams =
                    toolbars.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.height = getStatusHeight() + dip2px( 45f)
                toolbars.layoutParams = layoutParams
                toolbars.setPadding(0, getStatusHeight(), 0, 0)
            }
            changeTransparent()
            toolbars.setBackgroundResource(R.mipmap.order_detail_top_bg)
            toolbar_back.setImageResource(R.mipmap.toolbar_back_white)
            toolbar_title.setTextColor(resources.getColor(R.color.white))
            if (Build.VERSION.SDK_INT >= 21) {
                toolbars.elevation = 0f
            }
            order_detail_bellow_cl.visibility = View.VISIBLE
            // From API 23, the toolbar keeps the banner image while scrollY is at most 1 and
            // switches to a solid colour once the content scrolls.
            if (Build.VERSION.SDK_INT >= 23) {
                content.setOnScrollChangeListener { view, i, i2, i3, i4 ->
                    if (i2 <= 1) {
                        toolbars.setBackgroundResource(R.mipmap.order_detail_top_bg)
                    } else {
                        toolbars.setBackgroundColor(resources.getColor(R.color.red_fb4b53))
                    }
                }
            }
            updateCheckMore()
            order_close_open_rl.visibility = View.VISIBLE
            bottom_cl.visibility = View.VISIBLE // 底部
            detail_pay1.visibility = View.GONE
            commit_order.visibility = View.GONE // 提交订单
            order_cancel.visibility = View.GONE // 取消订单
            commit_pay.visibility = View.GONE // 提交付款
            order_trace.visibility = View.GONE // 订单跟踪
            receive_confirm.visibility = View.GONE // 收货确认
            another_order.visibility = View.GONE // 再来一单
            order_apply.visibility = View.GONE
            supply_time_rl.visibility = View.VISIBLE
            // Status codes map as follows: "0" unpaid, "1"/"20"/"22"/"24" closed, "3"/"5" awaiting
            // shipment, "7"/"9" awaiting receipt and "13" finished. Any other code keeps every
            // action button hidden.
            when (status) {
                "0" -> {
                    order_detail_bellow_name.text = "待付款"
                    order_detail_status_iv.setImageResource(R.mipmap.order_detail_un_pay)
                    order_cancel.visibility = View.VISIBLE // 取消订单
                    commit_pay.visibility = View.VISIBLE // 提交付款
                    supply_time_rl.visibility = View.GONE // 待支付
                }
                "1", "20", "22", "24" -> {
                    order_detail_bellow_name.text = "已关闭"
                    order_detail_status_iv.setImageResource(R.mipmap.order_detail_close)
                    another_order.visibility = View.VISIBLE
                    order_detail_bellow_description.text = "订单已关闭"
                    order_detail_supply_time_tv.text = "关闭时间: "
                    if (status == "20") {
                        order_detail_return_reason_rl.visibility = View.VISIBLE // 退回原因
                        order_detail_bellow_description.text = "订单被退回自动关闭"
                    }
                    if (status == "1") {
                        order_detail_bellow_description.text = "订单已取消"
                    }
                    if (status == "22") {
                        order_detail_return_reason_rl.visibility = View.VISIBLE // 退回原因
                        order_detail_bellow_description.text = "订单已取消"
                        order_detail_return_reason_tv.text = "取消原因: "
                        order_detail_return_reason.text = if (reason.isNotEmpty()) reason else ""
                    }
                    if (status == "24") {
                        order_detail_bellow_description.text = "订单超时自动关闭"
                    }
                    if (haveReturn.isNotEmpty() && haveReturn == "1") { // 是否有售后单标记
                        order_apply.text = "查看售后单"
                        order_apply.visibility = View.VISIBLE // 申请售后
                    }

                    // The compensation button shows while enableCompensateTime is still ahead,
                    // overriding the "查看售后单" text set just above. A parse failure hides
                    // order_apply entirely.
                    try {
                        if (enableCompensateTime.isNotEmpty()) { // 补偿时间
                            val enableCompensate =
                                parseDate(enableCompensateTime, "yyyy-MM-dd HH:mm:ss")!!
                            if (enableCompensate.after(Date())) {
                                order_apply.visibility = View.VISIBLE // 申请补偿
                                order_apply.text = "申请补偿"
                            }
                        }
                    } catch (e: Exception) {
                        order_apply.visibility = View.GONE
                    }
                }
                "3", "5" -> {
                    order_apply.visibility = View.VISIBLE
                    order_detail_bellow_name.text = "待发货"
                    order_detail_status_iv.setImageResource(R.mipmap.order_detail_un_send)
                    order_detail_bellow_description.text = "包裹等待发货"
                }
                "7", "9" -> {
                    order_detail_bellow_name.text = "待收货"
                    order_detail_status_iv.setImageResource(R.mipmap.order_detail_un_receive)
                    order_trace.visibility = View.VISIBLE
                    receive_confirm.visibility = View.VISIBLE // 收货确认
                    order_apply.visibility = View.VISIBLE // 申请售后
                    order_detail_bellow_description.text = "包裹在路上"
                }
                "13" -> {
                    order_detail_bellow_name.text = "已完成"
                    order_detail_bellow_description.text = "订单已完成"
                    order_detail_supply_time_tv.text = "完成时间: "
                    order_detail_status_iv.setImageResource(R.mipmap.order_detail_finish)
                    order_trace.visibility = View.VISIBLE // 订单跟踪
                    another_order.visibility = View.VISIBLE // 再来一单
                    // A finished order keeps after-sale open until enableReturnTime passes. After
                    // that, only "查看售后单" remains, and only when haveReturn is "1". An empty time
                    // keeps the button, and a parse error hides it.
                    try { // 申请售后
                        if (enableReturnTime.isNotEmpty()) {
                            val enableReturn = parseDate(enableReturnTime, "yyyy-MM-dd HH:mm:ss")!!
                            if (enableReturn.before(Date())) {
                                order_apply.visibility = View.GONE // 申请售后
                                if (haveReturn.isNotEmpty() && haveReturn == "1") {
                                    order_apply.visibility = View.VISIBLE // 申请售后
                                    order_apply.text = "查看售后单"
                                }
                            } else {
                                order_apply.visibility = View.VISIBLE // 申请售后
                            }
                        } else {
                            order_apply.visibility = View.VISIBLE // 申请售后
                        }
                    } catch (e: Exception) {
                        order_apply.visibility = View.GONE // 申请售后
                    }
                }
            }

            // An unpaid order with a deadline starts the countdown through the server clock. A
            // deadline that fails to parse is ignored, and no countdown starts.
            if (status == "0") {
                if (maturityTime.isNotEmpty()) {
                    try {
                        endTime = parseDate(maturityTime, "yyyy-MM-dd HH:mm:ss")
                        loadCurrentTime()
                    } catch (e: Exception) {

                    }
                }
            }

            // The pay button must pass the balance and risk check before it hands off to the
            // payment page.
            commit_pay.setOnClickListener {
                if (checkRisk()) {  // 风控判断
                    transferActivity()
                }
            }
            order_cancel.setOnClickListener(OrderCancelClickListener(this@DirectOrderDetailActivity)) // 取消
            order_trace.setOnClickListener {
                val bundle = Bundle()
                bundle.putString("id", orderId)
                jumpNewPage(this@DirectOrderDetailActivity, TraceDirListActivity::class.java, bundle)
            } // 订单追踪
            receive_confirm.setOnClickListener(ReceiptConfirmClickListener(this@DirectOrderDetailActivity))// 收货确认
            another_order.setOnClickListener(RechargeAgainClickListener(this@DirectOrderDetailActivity)) // 再来一单
        } else {
            order_close_open_rl.visibility = View.GONE // 查看更多
            detail_message_divider.visibility = View.GONE
            order_detail_bellow_cl.visibility = View.GONE
            detail_pay1.visibility = View.VISIBLE // 实付款
            commit_order.visibility = View.VISIBLE // 提交订单
            // 提交订单
            commit_order.setOnClickListener(CreateOrderClickListener(this@DirectOrderDetailActivity))
        }
    }

    /**
     * Fetches the server time and starts a fresh Timer only if the deadline is still ahead of it.
     * If the request fails, it falls back to the device clock without checking the deadline.
     */
    private fun loadCurrentTime() {
        rechargePresenter.getCurrentTime("https://api.shop.example/product/currentTime/", {
            if (checkOrderTime(endTime!!, parseDate(it, "yyyy-MM-dd HH:mm:ss"))) {
                resetTime()
                timer = Timer()
                initTimer(parseDate(it, "yyyy-MM-dd HH:mm:ss"))
            }
        }, {
            resetTime()
            timer = Timer()
            initTimer(Date())
        })
    }

    /**
     * Compares the payable amount with the balance, after taking off pointPrice when the red-bean
     * switch is on. For example, balance 30, amount 100 and pointPrice 5 with the switch on give a
     * shortfall of 65. It expects availableBalance and the amounts to be numeric strings.
     */
    internal fun checkRisk(): Boolean {
        val totalMoney = BigDecimal(availableBalance)
        var orderPay =
            BigDecimal(if (status.isEmpty()) getShowAmount() else taotalPayAmount)
        if (order_red_state_iv.isIsCheck && this.pointPrice.isNotEmpty()) {
            orderPay = orderPay.subtract(BigDecimal(pointPrice))
        }
        // With both risk flags false, any positive shortfall blocks the order and offers to
        // recharge exactly that shortfall.
        if (!riskControlSatusWx && !riskControlSatusAlipay) {
            if (orderPay.subtract(totalMoney).compareTo(BigDecimal.ZERO) > 0) {
                createMsgDialog(
                    this,
                    "温馨提示",
                    "您的资金账户可用余额不足，还需要充值¥" + orderPay.subtract(totalMoney)
                        .toString() + "，去充值吧！",
                    false,
                    null,
                    View.OnClickListener {
                        gotoRechargeSelectActivity(this@DirectOrderDetailActivity, orderPay.subtract(totalMoney).toString())
                    }
                )
                return false
            }
        } else {
            // Otherwise, the order is blocked only when the shortfall exceeds maxRechargeAmount.
            // For example, amount 25000, balance 1000 and ceiling 20000 give 24000 − 20000 > 0, so
            // it is blocked.
            if (orderPay.subtract(totalMoney)
                    .subtract(BigDecimal(maxRechargeAmount))
                    .compareTo(BigDecimal.ZERO) > 0
            ) {
                createGoRechargeDialog(
                    this,
                    totalMoney,
                    orderPay,
                    maxRechargeAmount,
                    object : InputClickListener {
                        override fun onClick(msg: String, dialog: Dialog) {
                            super.onClick(msg, dialog)
                            gotoRechargeSelectActivity(this@DirectOrderDetailActivity, msg)
                            finish()
                        }
                    })
                return false
            }
        }
        return true
    }

    /**
     * Disables the submit button while the request runs so that repeated taps cannot send it
     * twice. On success, the loading dialog stays up until dsOrderDetailSuccess calls resetDialog.
     */
    internal fun creatOrder() {
        if (!mDialog.isShowing) {
            mDialog.show()
        }
        commit_order.isEnabled = false
        directSendOrderPresenter.creatDirOrder(
            "https://api.shop.example/order/supplier/generate/",
            ids,
            receiveAddressId,
            couponIds,
            if (order_red_state_iv.isIsCheck) "1" else "0", direct_order_id.text.toString(),
            detail_message_text.text.toString(), "2", promotionList, {
                commit_order.isEnabled = true
                orderId = it
                // 发送通知,去掉选中的直送购物车
                notifyReceivers("change_order_list")
                notifyReceivers("NOTIFY_MEMBER_VERIFY")
                notifyReceivers("delete_pro_direct_send", proIdList, dcId = suppilerId)
                // Lowers the stored cart count by the number of ordered products, e.g. "7" with
                // three products becomes "4", then broadcasts the new count.
                val cartNum = getSharedPreString("sp_cart_ds_num", "")
                if (cartNum.isNotEmpty()) {
                    putSharedPreString(
                        "sp_cart_ds_num",
                        (Integer.parseInt(cartNum) - proIdList.size).toString() + ""
                    )
                    notifyReceivers("add_cart_num")
                }
                // Switches this page to the order path and reloads silently. With
                // isTransferActivity set, that reload opens the payment page instead of
                // re-rendering.
                if (orderId.isNotEmpty()) {
                    from = "DirectSendOrderActivity"
                    isTransferActivity = true

                    loadDetail(isShowDialog = false)
                }
            },
            {
                if (mDialog.isShowing) {
                    mDialog.dismiss()
                }
                commit_order.isEnabled = true

            })
    }

    /**
     * Opens the payment page with payOrderType "2", the amount, the balance and the deadline, and
     * closes this page.
     */
    private fun transferActivity() {
        val bundle = Bundle()
        bundle.putString("orderId", orderId)
        bundle.putString("transferAmount", taotalPayAmount)
        bundle.putString("availableBalance", availableBalance)
        bundle.putString("maturityTime", maturityTime)
        bundle.putString("payOrderType", "2")
        jumpNewPageAndFinish(this, OrderCashActivity::class.java, bundle)
    }

    private fun memberVerify() {
        memberPresenter.memberVerify("https://api.shop.example/verify/plusmember", success = MemberVerifyHandler(this@DirectOrderDetailActivity))
    }

    /**
     * Acts only in preview and when points reach fullPoint. The total becomes the shown amount
     * minus pointPrice when isOpen, or the plain shown amount otherwise. For example, "85.00"
     * minus "5" gives "80.00". Any parse failure, such as an empty fullPoint, is swallowed and
     * leaves the total unchanged.
     */
    internal fun refreshPayView(isOpen: Boolean, isFromClick: Boolean = false) {
        try {
            if (this.points.isNotEmpty()) {
                if (status.isEmpty() && points.toInt() >= fullPoint.toInt()) {
                    val showAmount = if (status.isEmpty()) { // 状态是未提交
                        getShowAmount()
                    } else {
                        taotalPayAmount
                    }
                    var newTotal = BigDecimal(showAmount).subtract(BigDecimal(pointPrice))
                    if (!isOpen) {
                        newTotal = BigDecimal(showAmount)
                    }
                    //点过开关且金额不合规，提示并关闭开关
                    if (isFromClick && showAmount.toDouble() - this.pointPrice.toDouble() < 0) {
                        showToast("订单总金额不能小于小红豆抵扣金额")
                        order_red_state_iv.setCheck(false)
                        return
                    }
                    detail_pay.text =
                        formatMoney(this@DirectOrderDetailActivity, format.format(newTotal))
                    formatProductPrice(detail_pay1, format.format(newTotal))
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * A submitted order shows only the fixed red-bean deduction. Preview shows the member row and
     * either the usable deduction with its switch or the points still missing. Failures parsing
     * points are swallowed and keep the old text.
     */
    internal fun refreshBeanView() {
        if (status.isNotEmpty()) {
            order_member_rl.visibility = View.GONE
            order_red_beans_detail_cl.visibility = View.GONE
            order_detail_red_beans.visibility = View.VISIBLE
        } else {
            order_member_rl.visibility = View.VISIBLE
            order_red_beans_detail_cl.visibility = View.VISIBLE
            order_detail_red_beans.visibility = View.GONE

            if (fullPoint.isNotEmpty()) {
                if (points.isNotEmpty()) {
                    try {
                        if (points.toInt() >= fullPoint.toInt()) { // 抵扣
                            order_red_beans_detail.text =
                                "可用" + fullPoint + "个小红豆抵扣" + pointPrice + "元"
                            order_red_state_iv.visibility = View.VISIBLE
                        } else {
                            order_red_beans_detail.text =
                                "共" + points + "个小红豆，满" + fullPoint + "个可用"
                            order_red_state_iv.visibility = View.GONE
                        }
                    } catch (e: Exception) {

                    }
                }
            }
        }

        if (isPlusMember == 1) {
            order_member_join.visibility = View.GONE
            member_arrow.visibility = View.GONE
            order_member_cl.visibility = View.GONE
            order_member_description.visibility = View.VISIBLE
        } else {
            order_member_join.visibility = View.VISIBLE
            member_arrow.visibility = View.VISIBLE
            order_member_cl.visibility = View.VISIBLE
            order_member_description.visibility = View.GONE
            // 获取值
            if (status.isEmpty() && isPlusMember == 0) {
                memberPresenter.getMemberPrice("https://api.shop.example/plusmemberprice/select", false, {

                    order_member_join.text = "开通(¥" + it.payUpgradeAmount + "/年)"
                })
            }
        }
    }

    /**
     * Subtracts the promotion reduction only when it is positive. For example, "100.00" and "15"
     * give "85.00", while "0" returns taotalPayAmount unchanged.
     */
    private fun getShowAmount(): String {
        return if (promotionReductionAmount.isNotEmpty() && promotionReductionAmount.toDouble() > 0) BigDecimal(
            taotalPayAmount
        ).subtract(
            BigDecimal(promotionReductionAmount)
        ).toString() else taotalPayAmount
    }

    /**
     *  更改地址
     */
    internal fun changeAddress() {
        // Opens the address list (request code 1) only in preview. It passes the store id from
        // shared preferences and the current address.
        if (status.isEmpty()) {
            val bundle = Bundle()
            bundle.putString("subCustomerId", getSharedPreString("sp_store_id", ""))
            bundle.putString("receiveAddressId", receiveAddressId)
            jumpNewPageForResult(
                this@DirectOrderDetailActivity,
                AddressListActivity::class.java,
                bundle,
                1
            )
        }
    }

    /**
     *点击多少种跳转更多菜品列表界面
     */
    private fun gotoOrderDetails() {
        // Writes into this activity's own intent and forwards all its extras, so the list page
        // also receives the original extras such as from. isService is sent as "isService" or "".
        var serviceType = if (isService) "isService" else ""
        intent.putExtra("isService", serviceType)
        intent.putExtra("id", orderId)
        intent.putExtra("products", products)
        intent.putExtra("benefits", benefits)
        intent.putExtra("orderStatus", status)
        jumpNewPage(
            this@DirectOrderDetailActivity,
            DirectOrderDetailListActivity::class.java,
            intent.extras!!
        )
    }

    /**
     * 提交订单
     */
    private fun goToSettlements(payPassword: String, isShowDialog: Boolean = true) {
        when (from) {
            "DirectSendOrderActivity" -> {
                directSendOrderPresenter.orderSettlement(
                    "https://api.shop.example/order/supplier/send/",
                    orderId,
                    if (order_red_state_iv.isIsCheck) "1" else "0",
                    direct_order_id.text.toString(),
                    detail_message_text.text.toString(),
                    payPassword, receiveAddressId,
                    isShowDialog
                )
            }
            "DirectSendCartFragment" -> {
                directSendOrderPresenter.orderIdsSettlement(
                    "https://api.shop.example/order/supplier/generate/",
                    ids,
                    if (order_red_state_iv.isIsCheck) "1" else "0",
                    direct_order_id.text.toString(),
                    detail_message_text.text.toString(),
                    payPassword,
                    proIdList,
                    suppilerId,
                    receiveAddressId,
                    isShowDialog
                )
            }
        }
    }

    /**
     * 选择优惠券后更新订单价格
     */
    private fun upDateCoupon(couponIds: String) {
        // Recalculates the preview with the new coupon ids and the current address. The response
        // goes to updateAddressOrCoupons without refreshing the address.
        directSendOrderPresenter.upDateOrderDetailForCoupon("https://api.shop.example/cart/supplier/selectcoupons/", ids, receiveAddressId, couponIds, {
            updateAddressOrCoupons(it)
        })
    }

    /**
     * 统一处理地址changeAddress， 和优惠券couponIds
     */
    private fun updateAddressOrCoupons(orderDetailBean:DirectOrderDetailBean, isRefreshAddressId: Boolean = false) {
        // The address branch rewrites the contact, delivery fees and total. The coupon branch
        // rewrites the coupon text and the default badge. Both end by updating the payable amount
        // and re-applying the red-bean deduction.
        if (isRefreshAddressId) { // 地址变化后
            receiveAddressId =
                if (orderDetailBean.receiveAddressId != null && orderDetailBean.receiveAddressId.isNotEmpty()) orderDetailBean.receiveAddressId else ""

            detail_receiver.text = orderDetailBean.contactor
            detail_mobile.text = orderDetailBean.mobilePhone
            order_detail_location_tv.text = "收货地址:" + orderDetailBean.address
            if (orderDetailBean.telephone != null && orderDetailBean.telephone.isNotEmpty()) {
                detail_other_tel.text = "(其他电话:" + orderDetailBean.telephone + ")"
            } else {
                detail_other_tel.text = "(其他电话:--)"
            }
            if (orderDetailBean.isDefaultReceiveAddress != null && "1" == orderDetailBean.isDefaultReceiveAddress) {
                order_detail_location_tv.text =
                    getSpannableString(this, R.mipmap.address_default, orderDetailBean.address)
            }
            detail_rate_amount.text =
                "+" + formatMoney(
                    this,
                    orderDetailBean.totalPayDeliveryFeeReduceAmount
                )
            transport_charge.text =
                formatMoney(this, orderDetailBean.totalDeliveryFeeCalcAmount)
            transport_derate.text =
                formatMoney(this, orderDetailBean.totalDeliveryFeeReduceAmount)

            detail_amount.text = formatMoney(this, orderDetailBean.totalAmount)
        } else { // 优惠券之后
            detail_coupon.text =
                "-" + formatMoney(this, orderDetailBean.selectedCouponDiscountAmount)
            if (couponIds.isEmpty()) {
                order_detail_coupon.text = "未使用"
            } else {
                try {
                    // The count comes from the comma list, e.g. "a,c" shows 2 coupons.
                    order_detail_coupon.text = (("已选" + couponIds.split(",").size + "张,"+formatMoney(this, orderDetailBean.selectedCouponDiscountAmount)))
                } catch (e:Exception){

                }
            }
            // The badge stays visible only when every id in originalset is still chosen. For
            // example, originalset {a, c} with new ids "a" hides it, and an empty originalset
            // always hides it.
            if (status.isEmpty()){

                val strArr = couponIds.split(",")
                val couponSet = HashSet<String>()
                for (str in strArr) {
                  couponSet.add(str)
                }
                var isSelectAll = true
                for (id in originalset) {
                    if (couponSet.contains(id)) {

                    } else {
                       isSelectAll = false
                    }
                }
                if(isSelectAll && originalset.size > 0){
                    coupon_default_select_img.visibility = View.VISIBLE // 马上强制显示
                }else {
                    coupon_default_select_img.visibility = View.GONE
                }
            }
        }
        // 更新价格
        taotalPayAmount = orderDetailBean.taotalPayAmount
        detail_pay.text = formatMoney(this, if (status.isEmpty()) {
            getShowAmount()
        } else {
            taotalPayAmount
        })
        formatProductPrice(detail_pay1, if (status.isEmpty()) {
            getShowAmount()
        } else {
            taotalPayAmount
        })
        refreshPayView(order_red_state_iv.isIsCheck)
    }

    /**
     * Builds a JSON array such as [{"benefitProductId":"x","benefitProductQty":2}] from
     * benefitList, or returns "" when the list is empty.
     */
    private fun getBenefitListParmer(): String {
        val benifitList: String
        if (benefitList.size > 0) {
            val jsonArray = JSONArray()
            for (bean in benefitList) {
                val jsonObject = JSONObject()
                jsonObject.put("benefitProductId", bean.productId)
                jsonObject.put("benefitProductQty", bean.orderQty)
                jsonArray.put(jsonObject)
            }
            benifitList = jsonArray.toString()
        } else {
            benifitList = ""
        }
        return benifitList
    }

    /**
     * Dismisses whichever dialog is up. Because both are lateinit, calling this before initData
     * throws.
     */
    private fun resetDialog() {
        if (mDialog.isShowing) {
            mDialog.dismiss()
        }
        if (payDialog.isShowing) {
            payDialog.dismiss()
        }
    }

    /**
     * Cancels and purges the Timer and drops the reference, so initTimer does nothing until
     * loadCurrentTime creates a new Timer.
     */
    internal fun resetTime() {
        if (timer != null) {
            timer!!.cancel()
            timer!!.purge()
            timer = null
        }
    }
}
