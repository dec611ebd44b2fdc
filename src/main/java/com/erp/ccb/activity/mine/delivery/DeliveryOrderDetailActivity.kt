/*
 * Shows one delivery order in one of two modes: checking out a cart selection before any order
 * exists (empty status), or viewing an existing order (non-empty status). initData reads the
 * intent extras to pick the mode, and doTimeTask attaches the four presenters and starts the
 * risk-control query, the member check and the detail load. The presenter callbacks, chiefly
 * orderDetailSuccess, fill the views and store amounts, coupon ids, the address id and timestamps
 * in fields, then call refreshOrderTitle to set the status-dependent header and buttons. The
 * address and coupon pickers return through onActivityResult and trigger repricing requests that
 * end in updateAddressOrCoupons. Submitting from the cart creates the order, switches to order
 * mode and reloads, after which the detail callback opens the cashier; a Timer drives the payment
 * countdown and is cancelled in resetTime and onDestroy.
 */
package com.erp.ccb.activity.mine.delivery

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.VelveVoNetworkFail
import com.velvevo.erp.ccb.DeliveryOrderPresenter
import com.velvevo.erp.ccb.DeliveryOrderView
import com.velvevo.erp.ccb.LessRuleBean
import com.velvevo.erp.ccb.MemberBean
import com.velvevo.erp.ccb.MemberPresenter
import com.velvevo.erp.ccb.MemberView
import com.velvevo.erp.ccb.OrderDetailBean
import com.velvevo.erp.ccb.OrderListBean
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.RechargeBean
import com.velvevo.erp.ccb.RechargeInfoBean
import com.velvevo.erp.ccb.RechargePresenter
import com.velvevo.erp.ccb.RechargeView
import com.velvevo.erp.ccb.ReturnPresenter
import com.velvevo.erp.ccb.ReturnView
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.createNetworkDialog
import com.velvevo.pub.util.dip2px
import com.velvevo.pub.util.finishAndAnimation
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.getStatusHeight
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageAndFinish
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.parseDate
import com.velvevo.pub.util.showToast
import com.belteno.ccb.R
import com.erp.ccb.activity.mine.address.AddressListActivity
import com.erp.ccb.activity.mine.coupon.CouponSelectActivity
import com.erp.ccb.activity.mine.order.OrderCashActivity
import com.erp.ccb.activity.mine.recharge.gotoRechargeSelectActivity
import com.erp.ccb.activity.mine.trace.TraceListActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.MapUtil
import com.erp.ccb.util.clipboardUtil
import com.erp.ccb.util.createGoRechargeDialog
import com.erp.ccb.util.createMsgDialog1
import com.erp.ccb.util.createOrderOptionDialog
import com.erp.ccb.util.createPayWaitDialog
import com.erp.ccb.util.createTransprotDialog
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.formatProductPrice
import com.erp.ccb.util.getSpannableString

import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.Timer
import kotlin.jvm.internal.Ref

/**
 * Serves as the view for all four presenters, so their callbacks arrive here. The many overrides
 * that only call super keep the interfaces' default handling for events this screen does not use.
 */
class DeliveryOrderDetailActivity : BaseActivity(), DeliveryOrderView, RechargeView, MemberView, ReturnView {

    /**
     * The presenters are attached to this activity in doTimeTask before their first request, so
     * their results come back through the view overrides below.
     */
    val deliveryOrderPresenter = DeliveryOrderPresenter()
    val rechargePresenter = RechargePresenter()
    private val memberPresenter = MemberPresenter()
    val mReturnPresenter = ReturnPresenter()

    /**
     * Bean count as a string. refreshBeanView and refreshPayView parse it with Integer.parseInt
     * and compare it to fullPoint; a non-numeric value throws inside their try blocks and leaves
     * the bean views unchanged.
     */
    var points = "0"

    var maturityDate = ""

    var storeName = ""

    /**
     * Bean threshold. With points "1200" and fullPoint "1000", the deduction switch and the text
     * offering fullPoint beans for pointPrice yuan are shown; with points "800", only the progress
     * text is shown.
     */
    var fullPoint = "1000"

    /**
     * Amount subtracted from taotalPayAmount when the bean switch is checked, both in
     * refreshPayView and in checkRisk.
     */
    var pointPrice = ""

    /**
     * Set from each detail load and defaults to "0.00" when the server sends nothing. It is passed
     * to the cashier and compared with the payable amount in checkRisk.
     */
    var availableBalance = ""

    /**
     * Latest payable total, taken from the detail or the repricing response. It is the base for
     * the bean deduction, the risk check and the cashier's transfer amount.
     */
    var taotalPayAmount = ""

    /**
     * 1 hides the membership join row. 0 in checkout mode also fetches the membership price. Any
     * other value, including the initial -1, shows the join row without fetching the price.
     */
    var isPlusMember = -1

    /**
     * Caller identifier from the intent. It selects both the load path in loadDetail and the
     * layout branch in refreshOrderTitle; creatOrder switches it to order mode once the order
     * exists.
     */
    private lateinit var from: String
    /**
     * True when the launch intent carried an empty orderStatus. orderDetailSuccess then forces
     * status back to empty, so the screen stays in checkout mode whatever status the server
     * returns.
     */
    private var isFromCart: Boolean = false
    /**
     * Empty in cart mode until creatOrder or a detail response supplies an id; orderDetailSuccess
     * never overwrites a non-empty value.
     */
    var orderId = ""
    /**
     * Sent with every settlement, address, coupon and create-order request, so the server prices
     * exactly the selected cart lines.
     */
    private var ids = ""//购物车选中的ids
    /**
     * Empty string means checkout mode. Otherwise it holds the server status as text ("0", "1",
     * "3", "6", "13", "15", "4", "12", "17", "19"), matched literally in refreshOrderTitle.
     */
    var status = ""
    private var isCheckMoreOpen: Boolean = false//查看更多
    private var title = "订单详情"
    /**
     * Address bound to the order. It is replaced by each detail load, by the picker result and by
     * the address repricing response, and it is sent with coupon repricing and order creation.
     */
    private var receiveAddressId = ""
    /**
     * Return deadline string, parsed in refreshOrderTitle with "yyyy-MM-dd HH:mm:ss". An empty
     * value keeps the after-sales button visible for completed orders.
     */
    var enableReturnTime = ""
    /**
     * Compensation deadline, read only for status "19".
     */
    var enableCompensateTime = ""
    /**
     * "1" switches the after-sales button text to viewing the existing after-sales order.
     */
    var haveReturn = ""
    /**
     * Comma-separated ids without a trailing comma, built in orderDetailSuccess or returned by the
     * coupon picker; an empty string means none.
     */
    private var couponIds = ""//已选择的couponIds
    private var distFeeReduceRatio = ""
    private var distFeeReduceRuleId = ""
    /**
     * Extra amount allowed beyond the balance when online payment may be used; replaced by the
     * risk-control response and restored to "20000" when that response is empty.
     */
    var maxRechargeAmount = "20000"
    /**
     * Both flags start true until rechargeRiskControlSuccess arrives. While either is true,
     * checkRisk uses the recharge-limit rule instead of the strict balance rule.
     */
    private var riskControlSatusAlipay = true
    private var riskControlSatusWx = true
    /**
     * Set by creatOrder so the next orderDetailSuccess opens the cashier once and then clears it.
     * While it is set, loadDetail also suppresses the order-detail loading dialog.
     */
    private var isTransferActivity = false
    private var payType = ""
    var isFirstOrder = ""//是不是首单
    var firstOrderAlert = ""//首单提示语
    /**
     * Copied from the detail. In status "6", 2 and 3 select the two struck-off labels, and 3 also
     * disables the trace button.
     */
    private var drawSheet = -1
    /**
     * Payment deadline; parsed into endTime for the countdown when status is "0", and passed to
     * the cashier.
     */
    private var maturityTime: String = ""
    private var approveTime: String = ""
    private var option: String = ""
    private var reason: String = ""
    var products = ""
    /**
     * Assigned only in cart mode, and loadDetail reads it only in that branch, so the lateinit is
     * never touched in order mode.
     */
    private lateinit var orderInfo: String//购物车提交过来的订单信息
    private var mapStr = ""//物流费信息的mapStr备份
    /**
     * Product ids broadcast with "delete_pro_delivery" after an order is created.
     */
    private val proIdList = ArrayList<String>()

    /**
     * Replaced with a new Timer whenever a countdown starts, because a cancelled Timer cannot
     * schedule tasks again.
     */
    var timer: Timer? = null//计时器

    /**
     * Loading dialog shown by creatOrder and dismissed in resetDialog; created in initData, so
     * every later use depends on initData having run.
     */
    lateinit var mDialog: Dialog
    private lateinit var payDialog: Dialog

    /**
     * Only reads extras and wires static listeners. Presenter attachment and network requests
     * start in doTimeTask.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        initData()
        initListeners()
    }

    /**
     * The "from" and "orderStatus" extras are required (the !! throws without them). Only the two
     * listed callers are handled; any other value keeps the default title and an empty orderId.
     */
    private fun initData() {
        from = intent.getStringExtra("from")!!
        when (from) {
            "DeliveryOrderActivity" -> {
                orderId = intent.getStringExtra("id")!!
            }
            "DeliveryCartFragment" -> {
                // The cart checkout hides the bottom bar used for order actions.
                findViewById<LinearLayout>(R.id.order_detail_bottom_ll).visibility = View.GONE
                ids = intent.getStringExtra("seletIds")!!
                title = intent.getStringExtra("title")!!
                orderInfo = intent.getStringExtra("orderInfo")!!
                // The "proIds" extra is nullable here, but getIdList dereferences it with !!, so
                // the cart caller must always supply it.
                getIdList(intent.getStringExtra("proIds"))
            }
        }
        toolbarStyle(0, title, null, null, null, true)
        status = intent.getStringExtra("orderStatus")!!
        // Mode is fixed at launch from the intent status and re-applied in orderDetailSuccess.
        isFromCart = status.isEmpty()
        timer = Timer()
        // First pass with the intent's status, so the buttons appear before data arrives;
        // orderDetailSuccess calls it again with server values.
        refreshOrderTitle()
        // Both dialogs must exist before any callback reaches resetDialog, which reads the
        // lateinit fields.
        mDialog = createNetworkDialog(this@DeliveryOrderDetailActivity)
        payDialog = createPayWaitDialog(this@DeliveryOrderDetailActivity)
    }

    private fun initListeners() {
        // Opens the full remark in a dialog only when the displayed remark is not blank.
        findViewById<TextView>(R.id.detail_message_text).setOnClickListener {
            if (findViewById<TextView>(R.id.detail_message_text).text.toString().trim().isNotEmpty()) {
                createOrderOptionDialog(this@DeliveryOrderDetailActivity, "备注", findViewById<TextView>(R.id.detail_message_text).text.toString(), null)
            }

        }
        findViewById<EditText>(R.id.detail_message_edit).setOnEditorActionListener(EnterKeyEditorActionListener())

        findViewById<TextView>(R.id.order_code_copy).setOnClickListener { clipboardUtil(findViewById<TextView>(R.id.order_detail_code).text.toString().trim()) }

        // Toggles the extra-info panel; updateCheckMore redraws the label, the icon and the panel
        // visibility from the flag.
        findViewById<RelativeLayout>(R.id.order_close_open_rl).setOnClickListener {
            isCheckMoreOpen = !isCheckMoreOpen
            updateCheckMore()
        }

        // Freight breakdown dialog. mapStr is the backup saved from the last detail or address
        // response; when it is empty, an empty map is passed.
        findViewById<RelativeLayout>(R.id.transport_charge_rl).setOnClickListener {

            var map: Map<String, Any> = HashMap()
            if (mapStr.isNotEmpty()) {
                map = MapUtil.getMapForStr(mapStr)
            }
            createTransprotDialog(this@DeliveryOrderDetailActivity, "温馨提示", "", map)
        }

    }

    /**
     * Shows the collapse label and icon with the panel visible when open, and the "show more"
     * label with the panel gone when closed.
     */
    private fun updateCheckMore() {
        if (isCheckMoreOpen) {
            findViewById<TextView>(R.id.order_close_open_tv).text = "收起"
            findViewById<ImageView>(R.id.order_close_open_iv).setImageResource(R.mipmap.order_detail_goto_close)
            findViewById<LinearLayout>(R.id.order_check_more_info_ll).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.order_close_open_tv).text = "查看更多"
            findViewById<ImageView>(R.id.order_close_open_iv).setImageResource(R.mipmap.order_detail_more)
            findViewById<LinearLayout>(R.id.order_check_more_info_ll).visibility = View.GONE
        }
    }

    /**
     * True only when endTime is strictly after currentTime; equal times count as expired.
     */
    private fun checkOrderTime(endTime: Date, currentTime: Date?): Boolean {
        return endTime.after(currentTime)
    }

    /**
     * Attaches the presenters before any request, because each presenter reports back through this
     * activity. The risk-control query, the member verification and the detail load run
     * independently; the risk flags only matter later, in checkRisk.
     */
    override fun doTimeTask() {
        deliveryOrderPresenter.attachView(this@DeliveryOrderDetailActivity)
        rechargePresenter.attachView(this@DeliveryOrderDetailActivity)
        memberPresenter.attachView(this@DeliveryOrderDetailActivity)
        mReturnPresenter.attachView(this@DeliveryOrderDetailActivity)
        rechargePresenter.rechageriskControl("https://api.shop.example/transfer/riskControlStatus/", false)
        memberVerify()
        loadDetail()
        // Retry after a failure reloads with default arguments, which pass empty address and
        // coupon ids.
        findViewById<VelveVoNetworkFail>(R.id.network_fail).setOnReloadListener {
            loadDetail()
        }
        // Copies the order id, status and products into this activity's own intent and forwards
        // all of its extras. products falls back to orderId when the detail carried no product
        // string.
        findViewById<TextView>(R.id.item_recycler_click).setOnClickListener {
            intent.putExtra("id", orderId)
            intent.putExtra("orderStatus", status)
            if (products.isEmpty()) {
                intent.putExtra("products", orderId)
            } else {
                intent.putExtra("products", products)
            }
            jumpNewPage(this@DeliveryOrderDetailActivity, DeliveryOrderDetailsActivity::class.java, intent.extras!!)
        }
    }

    /**
     * The address and coupon parameters shadow the fields of the same names, and their defaults
     * are empty strings. Order mode requests the order detail, with the dialog suppressed while
     * isTransferActivity is set. Cart mode hands the cart's prepared orderInfo to the presenter
     * unless it is empty or isNotReStartLoading is false; otherwise it requests settlement with
     * ids. For example, receive calls loadDetail(false) and so always re-settles.
     */
    private fun loadDetail(isNotReStartLoading: Boolean = true, receiveAddressId: String = "", couponIds: String = "", couponChooseType: String = "", isShowDialog: Boolean = true) {
        when (from) {
            "DeliveryOrderActivity" -> deliveryOrderPresenter.orderDetail("https://api.shop.example/order/detail/", orderId, receiveAddressId, couponIds, if (isTransferActivity) false else isShowDialog, couponChooseType, { })
            "DeliveryCartFragment" -> {
                if (!TextUtils.isEmpty(orderInfo) && isNotReStartLoading) {
                    deliveryOrderPresenter.orderDetailForInfo(orderInfo)
                } else {
                    deliveryOrderPresenter.orderDetailForIds("https://api.shop.example/cart/settlement/", ids, receiveAddressId, couponIds, false, couponChooseType)
                }
            }
        }
    }

    /**
     * Splits on commas: "a,b" gives [a, b], and an empty string gives one empty entry.
     */
    private fun getIdList(listStr: String?) {
        proIdList.clear()
        for (s in listStr!!.split(",")) {
            proIdList.add(s)
        }
    }

    /**
     * Swaps the content for the network-failure view only if that view is hidden, then dismisses
     * any open dialog.
     */
    override fun orderDetailFail() {
        super.orderDetailFail()
        //断网
        if (findViewById<VelveVoNetworkFail>(R.id.network_fail).visibility == View.GONE) {
            findViewById<VelveVoNetworkFail>(R.id.network_fail).visibility = View.VISIBLE
            findViewById<ScrollView>(R.id.content).visibility = View.GONE
        }
        resetDialog()
    }
    override fun orderError() {
        super.orderError()
    }

    /**
     * After a delete or return, tells the order list and member views to refresh, then closes the
     * screen.
     */
    override fun orderDeleteOrBackSuccess() {
        super.orderDeleteOrBackSuccess()
        notifyReceivers("change_order_list", null, null, 1)
        notifyReceivers("NOTIFY_MEMBER_VERIFY")
        finishAndAnimation(this@DeliveryOrderDetailActivity)
    }

    /**
     * Only dismisses the dialogs; the screen stays as it was.
     */
    override fun orderSettlementError() {
        resetDialog()
    }

    override fun orderSettlementSuccess(orderId: String, payAmount: String) {
        this.orderId = orderId
    }

    /**
     * Builds the header and bottom actions. Order mode gets a transparent status-bar header, hides
     * every action, then reveals the actions the current status allows and rewires their
     * listeners. Cart mode hides the status panel and shows the submit button. Because it runs
     * once from initData and again after each detail load, it must fully reset the views on every
     * call.
     */
    @SuppressLint("SetTextI18n")
    fun refreshOrderTitle() {

        if (from == "DeliveryOrderActivity") {

            // Grows the toolbar by the status-bar height and pads its top, so the title sits below
            // the status bar once changeTransparent draws under it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val layoutParams = findViewById<View>(R.id.toolbars).layoutParams as ConstraintLayout.LayoutParams
                layoutParams.height = getStatusHeight() + dip2px(45f)
                findViewById<View>(R.id.toolbars).layoutParams = layoutParams
                findViewById<View>(R.id.toolbars).setPadding(0, getStatusHeight(), 0, 0)
            }
            changeTransparent()
            findViewById<View>(R.id.toolbars).setBackgroundResource(R.mipmap.order_detail_top_bg)
            findViewById<ImageView>(R.id.toolbar_back).setImageResource(R.mipmap.toolbar_back_white)
            findViewById<TextView>(R.id.toolbar_title).setTextColor(resources.getColor(R.color.white))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                findViewById<View>(R.id.toolbars).elevation = 0f
            }
            findViewById<ConstraintLayout>(R.id.order_detail_bellow_cl).visibility = View.VISIBLE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // At the top (scrollY of 0 or 1) the toolbar shows the header image; once
                // scrolled, it shows a solid colour so the title stays readable.
                findViewById<ScrollView>(R.id.content).setOnScrollChangeListener(
                        View.OnScrollChangeListener { _, _, scrollY, _, _ ->
                            if (scrollY <= 1) {
                                findViewById<View>(R.id.toolbars).setBackgroundResource(R.mipmap.order_detail_top_bg)
                            } else {
                                findViewById<View>(R.id.toolbars).setBackgroundColor(resources.getColor(R.color.red_fb4b53))
                            }
                        })
            }
            updateCheckMore()

            findViewById<RelativeLayout>(R.id.order_close_open_rl).visibility = View.VISIBLE
            // Resets every action first, so buttons from a previous status do not remain after a
            // status change.
            findViewById<ConstraintLayout>(R.id.bottom_cl).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_pay1).visibility = View.GONE
            findViewById<TextView>(R.id.commit_order).visibility = View.GONE
            findViewById<TextView>(R.id.order_cancel).visibility = View.GONE
            findViewById<TextView>(R.id.commit_pay).visibility = View.GONE
            findViewById<TextView>(R.id.order_apply).visibility = View.GONE
            findViewById<TextView>(R.id.order_trace).visibility = View.GONE
            findViewById<TextView>(R.id.receive_confirm).visibility = View.GONE
            findViewById<TextView>(R.id.another_order).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.order_detail_manager_time_rl).visibility = View.VISIBLE
            findViewById<TextView>(R.id.order_detail_draw_sheet).visibility = View.GONE
            // Status "0" (awaiting payment): cancel and pay are shown, and the management-time row
            // is hidden because the order has no such time yet.
            if (status == "0") {
                //待支付
                findViewById<TextView>(R.id.order_detail_bellow_name).text = "待付款"
                findViewById<ImageView>(R.id.order_detail_status_iv).setImageResource(R.mipmap.order_detail_un_pay)
                findViewById<TextView>(R.id.order_cancel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.commit_pay).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.order_detail_manager_time_rl).visibility = View.GONE
            } else if (status == "1" || status == "3") {
                //待审核待发货
                findViewById<TextView>(R.id.order_apply).visibility = View.VISIBLE
                if (status == "1") {
                    findViewById<TextView>(R.id.order_cancel).visibility = View.VISIBLE
                } else {
                    findViewById<ConstraintLayout>(R.id.bottom_cl).visibility = View.GONE
                }
                findViewById<TextView>(R.id.order_detail_bellow_name).text = "待发货"
                findViewById<ImageView>(R.id.order_detail_status_iv).setImageResource(R.mipmap.order_detail_un_send)
                findViewById<TextView>(R.id.order_detail_bellow_description).text = "包裹等待发货"
            } else if (status == "6") {
                //待收货
                findViewById<TextView>(R.id.order_detail_bellow_name).text = "待收货"
                findViewById<ImageView>(R.id.order_detail_status_iv).setImageResource(R.mipmap.order_detail_un_receive)
                findViewById<TextView>(R.id.order_apply).visibility = View.VISIBLE
                findViewById<TextView>(R.id.order_trace).visibility = View.VISIBLE
                findViewById<TextView>(R.id.receive_confirm).visibility = View.VISIBLE
                findViewById<TextView>(R.id.order_detail_bellow_description).text = "包裹在路上"
                // Values other than 2 and 3 leave the default in-transit description.
                when (drawSheet) {
                    2 -> {
                        findViewById<TextView>(R.id.order_detail_draw_sheet).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.order_detail_draw_sheet).text = "（有划单）"
                        //部分商品已划单，详情可查看商品清单
                        findViewById<TextView>(R.id.order_detail_bellow_description).text = "部分商品已划单，详情可查看商品清单"
                    }
                    3 -> {
                        findViewById<TextView>(R.id.order_detail_draw_sheet).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.order_detail_draw_sheet).text = "（全部划单）"
                        //该订单已全部划单，详情可查看商品清单
                        findViewById<TextView>(R.id.order_detail_bellow_description).text = "该订单已全部划单，详情可查看商品清单"
                    }
                }

            } else if (status == "13") {
                findViewById<TextView>(R.id.order_detail_bellow_name).text = "已完成"
                findViewById<TextView>(R.id.order_detail_bellow_description).text = "订单已完成"
                findViewById<TextView>(R.id.order_detail_manager_time_tv).text = "完成时间: "
                findViewById<ImageView>(R.id.order_detail_status_iv).setImageResource(R.mipmap.order_detail_finish)
                findViewById<TextView>(R.id.order_apply).visibility = View.VISIBLE
                findViewById<TextView>(R.id.order_trace).visibility = View.VISIBLE
                findViewById<TextView>(R.id.another_order).visibility = View.VISIBLE
                try {
                    if (enableReturnTime.isNotEmpty()) {
                        val returnTime = parseDate(enableReturnTime, "yyyy-MM-dd HH:mm:ss")!!
                        if (returnTime.before(Date())) {
                            findViewById<TextView>(R.id.order_apply).visibility = View.GONE
                            if (haveReturn.isNotEmpty() && haveReturn == "1") {
                                findViewById<TextView>(R.id.order_apply).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.order_apply).text = "查看售后单"
                            }
                        } else {
                            findViewById<TextView>(R.id.order_apply).visibility = View.VISIBLE
                        }
                    } else {
                        findViewById<TextView>(R.id.order_apply).visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    findViewById<TextView>(R.id.order_apply).visibility = View.GONE
                }

            } else if (status == "15" || status == "4" || status == "12" || status == "17" || status == "19") {
                //已关闭
                findViewById<TextView>(R.id.order_detail_bellow_name).text = "已关闭"
                findViewById<TextView>(R.id.order_detail_manager_time_tv).text = "关闭时间: "
                findViewById<ImageView>(R.id.order_detail_status_iv).setImageResource(R.mipmap.order_detail_close)
                findViewById<TextView>(R.id.another_order).visibility = View.VISIBLE
                findViewById<TextView>(R.id.order_detail_bellow_description).text = "订单已关闭"

                if (status == "4") {
                    findViewById<RelativeLayout>(R.id.order_detail_return_reason_rl).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.order_detail_bellow_description).text = "订单被退回自动关闭"
                    findViewById<TextView>(R.id.order_detail_return_reason).text = if (option.isNotEmpty()) option else ""
                }
                if (status == "15") {
                    findViewById<RelativeLayout>(R.id.order_detail_return_reason_rl).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.order_detail_bellow_description).text = "订单已取消"
                    findViewById<TextView>(R.id.order_detail_return_reason_tv).text = "取消原因: "
                    findViewById<TextView>(R.id.order_detail_return_reason).text = if (reason.isNotEmpty()) reason else ""
                }
                if (status == "17") {
                    findViewById<TextView>(R.id.order_detail_bellow_description).text = "订单超时自动关闭"
                }
                if (status == "19") {
                    findViewById<TextView>(R.id.order_detail_bellow_description).text = "订单退款完成已关闭"
                }
                if (haveReturn.isNotEmpty() && haveReturn == "1") {
                    findViewById<TextView>(R.id.order_apply).text = "查看售后单"
                    findViewById<TextView>(R.id.order_apply).visibility = View.VISIBLE
                }

                // For "19", a compensation deadline still in the future overrides the button text
                // set above and shows the compensation entry; a parse failure hides the button.
                try {
                    if (status == "19") {
                        if (enableCompensateTime.isNotEmpty()) {
                            val returnTime = parseDate(enableCompensateTime, "yyyy-MM-dd HH:mm:ss")!!
                            if (returnTime.after(Date())) {
                                findViewById<TextView>(R.id.order_apply).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.order_apply).text = "申请补偿"
                            }
                        }
                    }
                } catch (e: Exception) {
                    findViewById<TextView>(R.id.order_apply).visibility = View.GONE
                }

            }
            // approveTime is shown under whichever time label the status set (completion, closing
            // or the default).
            findViewById<TextView>(R.id.order_detail_manager_time).text = if (approveTime.isNotEmpty()) approveTime else ""

            // The countdown starts only for unpaid orders that have a deadline. A deadline that
            // fails to parse silently leaves no countdown.
            if (status == "0") {
                if (maturityTime.isNotEmpty()) {
                    try {
                        endTime = parseDate(maturityTime, "yyyy-MM-dd HH:mm:ss")
                        loadCurrentTime()
                    } catch (e: Exception) {

                    }
                }
            }

            //点击事件
            findViewById<TextView>(R.id.commit_pay).setOnClickListener {
                if (checkRisk()) {
                    transferActivity()
                }
            }
            findViewById<TextView>(R.id.order_apply).setOnClickListener(OrderActionClickListener(this@DeliveryOrderDetailActivity))
            findViewById<TextView>(R.id.order_cancel).setOnClickListener(OrderCancelClickListener(this@DeliveryOrderDetailActivity))
            findViewById<TextView>(R.id.order_trace).setOnClickListener {
                // Tracking is not offered when the whole order was struck off.
                if (drawSheet == 3) return@setOnClickListener
                val bundle = Bundle()
                bundle.putString("id", orderId)
                jumpNewPage(this@DeliveryOrderDetailActivity, TraceListActivity::class.java, bundle)
            }
            findViewById<TextView>(R.id.receive_confirm).setOnClickListener(ReceiptConfirmClickListener(this@DeliveryOrderDetailActivity))
            findViewById<TextView>(R.id.another_order).setOnClickListener(RechargeAgainClickListener(this@DeliveryOrderDetailActivity))

        } else {
            findViewById<RelativeLayout>(R.id.order_close_open_rl).visibility = View.GONE
            findViewById<TextView>(R.id.detail_message_divider).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.order_detail_bellow_cl).visibility = View.GONE
            findViewById<TextView>(R.id.detail_pay1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.commit_order).visibility = View.VISIBLE
            findViewById<TextView>(R.id.commit_order).setOnClickListener(CreateOrderClickListener(this@DeliveryOrderDetailActivity))
        }
    }

    /**
     * Written in refreshOrderTitle just before loadCurrentTime, whose success callback reads it
     * with !!.
     */
    var endTime: Date? = null
    /**
     * 请求服务器当前时间，订单未到期时启动倒计时
     */
    private fun loadCurrentTime() {
        // Uses the server clock so the countdown does not depend on the device time. On success,
        // the old timer is cancelled and a new countdown starts only if the deadline is still
        // ahead; for example, a deadline of 10:30 against a server time of 10:00 starts a
        // countdown from 10:00. On failure, it counts from the device clock instead.
        rechargePresenter.getCurrentTime("https://api.shop.example/product/currentTime/", { date ->
            resetTime()
            if (checkOrderTime(endTime!!, (parseDate(date, "yyyy-MM-dd HH:mm:ss")))) {
                // resetTime has nulled the field, and a cancelled Timer cannot be reused, so a
                // fresh one is needed before scheduling.
                timer = Timer()
                initTimer(parseDate(date, "yyyy-MM-dd HH:mm:ss"))
            }
        }, {
            resetTime()
            timer = Timer()
            initTimer(Date())
        })
    }

    /**
     * Dismisses the dialogs and redraws the bean row before the fields are updated, so
     * refreshBeanView still sees the status from the previous load or the intent. It then stores
     * the server values, fills every section and finally calls refreshOrderTitle, which depends on
     * the status, times and drawSheet stored here.
     */
    @SuppressLint("SetTextI18n")
    override fun orderDetailSuccess(data: OrderDetailBean, mapStr: String, products: String) {
        resetDialog()
        refreshBeanView()
        super.orderDetailSuccess(data, mapStr, products)
        this.mapStr = mapStr
        // Stores the numeric status as text; checkout mode then clears it again through
        // isFromCart.
        this.status = data.status.toString() + ""
        this.products = products
        if (isFromCart) this.status = ""
        isFirstOrder = if (data.isFirstOrder.isNotEmpty()) data.isFirstOrder else ""
        firstOrderAlert = if (data.firstOrderAlert.isNotEmpty()) data.firstOrderAlert else ""
        // Keeps an id already known (from the intent or creatOrder) and takes the server's id only
        // when none is set.
        orderId = if (orderId.isNotEmpty()) orderId else if (data.orderId.isNotEmpty()) data.orderId else ""
        drawSheet = data.drawSheet
        reason = data.reason
        option = data.option
        maturityTime = data.maturityTime
        approveTime = data.approveTime
        distFeeReduceRatio = data.distFeeReduceRatio
        distFeeReduceRuleId = data.distFeeReduceRuleId
        // The arrow signals that the address can be changed, which changeAddress allows only in
        // checkout mode.
        if (status.isEmpty())
            findViewById<ImageView>(R.id.address_arrow).visibility = View.VISIBLE
        else findViewById<ImageView>(R.id.address_arrow).visibility = View.GONE
        findViewById<RecyclerView>(R.id.order_detail_recyclerview).overScrollMode = View.OVER_SCROLL_NEVER
        val pictureAdapter = OrderImageAdapter(this@DeliveryOrderDetailActivity, data, this@DeliveryOrderDetailActivity, R.layout.recycler_item_image,
                PUBLIC_IMAGE_LOADER, data.imgUrls)
        findViewById<RecyclerView>(R.id.order_detail_recyclerview).layoutManager = LinearLayoutManager(this@DeliveryOrderDetailActivity, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.order_detail_recyclerview).adapter = pictureAdapter
        findViewById<TextView>(R.id.order_detail_list_num).text = "共" + data.totalProduct + "种"

        // An existing order shows its saved remark read-only, while checkout shows the editable
        // remark field and keeps the total-account row.
        if (status.isNotEmpty()) {
            findViewById<RelativeLayout>(R.id.order_detail_account_total_rl).visibility = View.GONE
            findViewById<EditText>(R.id.detail_message_edit).visibility = View.GONE
            findViewById<TextView>(R.id.detail_message_text).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_message_text).text = data.description
        } else {
            findViewById<EditText>(R.id.detail_message_edit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.detail_message_text).visibility = View.GONE
        }
        // Bean deduction for an existing order, with "0.00" used when the server sends none.
        findViewById<TextView>(R.id.order_detail_red_beans).text = "-" + formatMoney(this@DeliveryOrderDetailActivity, if (data.point.isNotEmpty()) data.point else "0.00")

        receiveAddressId = if (data.receiveAddressId.isNotEmpty()) data.receiveAddressId else ""
        haveReturn = data.haveReturn
        enableReturnTime = data.enableReturnTime
        enableCompensateTime = data.enableCompensateTime

        findViewById<TextView>(R.id.detail_receiver).text = data.contactor
        findViewById<TextView>(R.id.detail_mobile).text = data.mobilePhone
        findViewById<TextView>(R.id.order_detail_location_tv).text = "收货地址:" + data.address
        if (data.telephone.isNotEmpty()) findViewById<TextView>(R.id.detail_other_tel).text = "(其他电话:" + data.telephone + ")"
        else findViewById<TextView>(R.id.detail_other_tel).text = "(其他电话:--)"
        // The default address is redrawn with an icon span, replacing the plain labelled text set
        // just above.
        if (data.isDefaultReceiveAddress != null && data.isDefaultReceiveAddress == "1")
            findViewById<TextView>(R.id.order_detail_location_tv).text = getSpannableString(this@DeliveryOrderDetailActivity, R.mipmap.address_default, data.address)

        findViewById<TextView>(R.id.detail_rate_amount).text = "+" + formatMoney(this@DeliveryOrderDetailActivity, data.totalPayDeliveryFeeReduceAmount)
        findViewById<TextView>(R.id.transport_charge).text = formatMoney(this@DeliveryOrderDetailActivity, data.totalDeliveryFeeCalcAmount)
        findViewById<TextView>(R.id.transport_derate).text = formatMoney(this@DeliveryOrderDetailActivity, data.totalDeliveryFeeReduceAmount)
        findViewById<TextView>(R.id.detail_pay).text = formatMoney(this@DeliveryOrderDetailActivity, data.taotalPayAmount)
        findViewById<TextView>(R.id.detail_amount).text = formatMoney(this@DeliveryOrderDetailActivity, data.totalAmount)
        formatProductPrice(findViewById(R.id.detail_pay1), data.taotalPayAmount)
        taotalPayAmount = data.taotalPayAmount
        availableBalance = if (data.availableBalance.isNotEmpty()) data.availableBalance else "0.00"

        // Re-applies the bean deduction to the displayed total if the switch is already checked.
        refreshPayView(findViewById<VelveVoImageState>(R.id.order_red_state_iv).isIsCheck)
        //实际付款
        if (data.status == 13) {
            if (data.totalSendAmount != null && data.totalSendAmount.isNotEmpty() && data.totalSendAmount.toDouble() > 0) {
                findViewById<TextView>(R.id.detail_real_pay).text = formatMoney(this@DeliveryOrderDetailActivity, data.totalSendAmount)
            } else {
                findViewById<RelativeLayout>(R.id.order_detail_real_pay_rl).visibility = View.GONE
            }
        } else findViewById<RelativeLayout>(R.id.order_detail_real_pay_rl).visibility = View.GONE

        // The balance hint is shown only in checkout mode, where payment is still to come.
        if (status.isEmpty())
            findViewById<TextView>(R.id.detail_account).text = "资金账户可用余额(" + (if (data.availableBalance.isNotEmpty()) formatMoney(this@DeliveryOrderDetailActivity, data.availableBalance) else "0.00") + ")"

        findViewById<TextView>(R.id.order_detail_code).text = data.orderCode
        findViewById<TextView>(R.id.order_detail_apply_people).text = data.createEmpName
        findViewById<TextView>(R.id.order_detail_apply_time).text = data.createTime
        findViewById<TextView>(R.id.order_detail_state).text = data.statusName

        if (findViewById<ScrollView>(R.id.content).visibility == View.GONE) {
            findViewById<ScrollView>(R.id.content).visibility = View.VISIBLE
            findViewById<VelveVoNetworkFail>(R.id.network_fail).visibility = View.GONE
        }

        findViewById<TextView>(R.id.detail_coupon).text = "-" + formatMoney(this@DeliveryOrderDetailActivity, data.selectedCouponDiscountAmount)
        // Rebuilds couponIds from the coupons whose selected value is "0". For example, coupons a,
        // b, c with selected "0", "1", "0" give couponIds "a,c", a count of 2 and the label for
        // two coupons with the discount amount. Each counted id is also added to originalset,
        // which is never cleared, so it collects ids across loads.
        var couponListStr = ""
        if (data.couponList.isNotEmpty()) {
            couponIds = ""//先清空
            var couponCount = 0
            for (c in data.couponList) {
                if (c.selected == "0") {
                    couponCount++
                    couponIds += "${c.id},"
                    originalset.add(c.id)
                }
            }
            if (couponCount > 0) couponListStr = "" + couponCount
            // Drops the trailing comma left by the loop: "a,c," becomes "a,c".
            if (couponIds.contains(",")) {
                couponIds = couponIds.substring(0, couponIds.length - 1)
            }
            if (couponIds.isNotEmpty()) {
                if (status.isEmpty())
                    findViewById<ImageView>(R.id.coupon_default_select_img).visibility = View.VISIBLE
            }
        }
        // Picks the coupon label. A count shows used or selected coupons, depending on the mode.
        // No coupons at all, or an existing order with none chosen, shows an inactive label and
        // disables the row. Checkout with coupons available but none chosen shows a prompt.
        if (couponListStr.isNotEmpty()) {
            if (status.isNotEmpty())
                findViewById<TextView>(R.id.order_detail_coupon).text = "已用" + couponListStr + "张," + formatMoney(this@DeliveryOrderDetailActivity, data.selectedCouponDiscountAmount)
            else findViewById<TextView>(R.id.order_detail_coupon).text = "已选" + couponListStr + "张," + formatMoney(this@DeliveryOrderDetailActivity, data.selectedCouponDiscountAmount)
        } else {
            if (data.couponList.isEmpty()) {
                if (status.isNotEmpty())
                    findViewById<TextView>(R.id.order_detail_coupon).text = "未使用"
                else
                    findViewById<TextView>(R.id.order_detail_coupon).text = "无可用"
                findViewById<ImageView>(R.id.detail_coupon_iv).visibility = View.INVISIBLE
                findViewById<RelativeLayout>(R.id.rl_coupon).isEnabled = false
            } else {
                if (status.isNotEmpty()) {
                    findViewById<TextView>(R.id.order_detail_coupon).text = "未使用"
                    findViewById<ImageView>(R.id.detail_coupon_iv).visibility = View.INVISIBLE
                    findViewById<RelativeLayout>(R.id.rl_coupon).isEnabled = false
                }
                else {
                    findViewById<TextView>(R.id.order_detail_coupon).hint = "请选择"
                    findViewById<TextView>(R.id.order_detail_coupon).text = ""
                }
            }
        }

        // Opens the coupon picker with request code 2 only when coupons exist; the result is
        // handled in onActivityResult.
        findViewById<RelativeLayout>(R.id.rl_coupon).setOnClickListener {
            val bd = Bundle()
            if (data.couponList != null && data.couponList.isNotEmpty()) {
                bd.putString("orderStatus", status)
                bd.putString("ids", ids)
                bd.putString("id", orderId)
                bd.putString("couponIds", couponIds)
                jumpNewPageForResult(this@DeliveryOrderDetailActivity, CouponSelectActivity::class.java, bd, 2)
            }
        }
        findViewById<RelativeLayout>(R.id.rl_cost_ratio).setOnClickListener {
            createTransprotDialog(this@DeliveryOrderDetailActivity, "温馨提示", "物流费为青鸟合作快递或物流公司送货到店的费用，极少数偏远地区需到附近的快递、物流站点自提或与站点协商送货费用。")
        }
        findViewById<TextView>(R.id.supplier_phone).setOnClickListener(CallServiceClickListener(this@DeliveryOrderDetailActivity))
        findViewById<TextView>(R.id.tel_online).setOnClickListener(OpenQwChatClickListener)
        // Address changes go through changeAddress, which ignores taps outside checkout mode.
        findViewById<RelativeLayout>(R.id.adress_main_rl).setOnClickListener {
            changeAddress()
        }
        findViewById<TextView>(R.id.order_detail_red_beans_tv).setOnClickListener {
            createMsgDialog1(this@DeliveryOrderDetailActivity, "小红豆使用规则", getString(R.string.member_beans), false, null, "我知道了")
        }
        // Set by creatOrder: the freshly created order's detail has just loaded, so the cashier
        // opens once with its values.
        if (isTransferActivity) {
            transferActivity()
            isTransferActivity = false
        }
        // Runs last, so the header uses the status, times and drawSheet stored above.
        refreshOrderTitle()
    }

    /**
     * Opens the address list with the stored store id and the current address under request code
     * 1; existing orders cannot change their address.
     */
    internal fun changeAddress() {
        if (status.isEmpty()) {
            val bd = Bundle()
            bd.putString("subCustomerId", getSharedPreString("sp_store_id", ""))
            bd.putString("receiveAddressId", receiveAddressId)
            jumpNewPageForResult(this@DeliveryOrderDetailActivity, AddressListActivity::class.java, bd, 1)
        }
    }

    override fun orderListSuccess(pageBean: PageDataBean<OrderListBean>) {
        super.orderListSuccess(pageBean)
    }

    override fun orderListFail() {
        super.orderListFail()
    }

    override fun orderProListSuccess(pageBean: PageDataBean<ProductBean>) {
        super.orderProListSuccess(pageBean)
    }

    override fun orderProListFail() {
        super.orderProListFail()
    }

    override fun lessRuleSuccess(pageBean: PageDataBean<LessRuleBean>) {
        super.lessRuleSuccess(pageBean)
    }


    /**
     * Applies a repricing response. The address path updates the address id and contact views; the
     * coupon path updates the coupon label and the default-selection badge. Both then refresh the
     * freight, total and payable amounts and re-apply the bean deduction.
     */
    private fun updateAddressOrCoupons(data: OrderDetailBean, isRefreshAddressId: Boolean = false) {
        if (isRefreshAddressId) {
            receiveAddressId = if (data.receiveAddressId.isNotEmpty()) data.receiveAddressId else ""
            findViewById<TextView>(R.id.detail_receiver).text = data.contactor
            findViewById<TextView>(R.id.detail_mobile).text = data.mobilePhone
            findViewById<TextView>(R.id.order_detail_location_tv).text = "收货地址:" + data.address
            if (data.telephone.isNotEmpty()) findViewById<TextView>(R.id.detail_other_tel).text = "(其他电话:" + data.telephone + ")"
            else findViewById<TextView>(R.id.detail_other_tel).text = "(其他电话:--)"
            if (data.isDefaultReceiveAddress != null && data.isDefaultReceiveAddress == "1")
                findViewById<TextView>(R.id.order_detail_location_tv).text = getSpannableString(this@DeliveryOrderDetailActivity, R.mipmap.address_default, data.address)
        } else {
            /**
             * 优惠券更新
             */
            findViewById<TextView>(R.id.detail_coupon).text = "-" + formatMoney(this@DeliveryOrderDetailActivity, data.selectedCouponDiscountAmount)
            // The count comes from splitting couponIds on commas, so "a,c" shows two coupons.
            if (couponIds.isEmpty()) {
                findViewById<TextView>(R.id.order_detail_coupon).text = "未使用"
            } else {
                try {
                    findViewById<TextView>(R.id.order_detail_coupon).text = "已选" + couponIds.split(",").size + "张," + formatMoney(this@DeliveryOrderDetailActivity, data.selectedCouponDiscountAmount)
                } catch (e: Exception) {
                }
            }

            // The default badge is shown only while every id in originalset is still selected. For
            // example, originalset {a, c} with couponIds "a" hides the badge; with "a,c,d" it
            // stays shown. An empty originalset always hides it.
            if (status.isEmpty()) {
                val list = couponIds.split(",")
                var isDefaultShow = true
                val set = HashSet<String>()
                for (s in list) {
                    set.add(s)
                }
                for (s in originalset) {
                    if (!set.contains(s)) {
                        isDefaultShow = false
                    }
                }
                if (isDefaultShow && originalset.size > 0) {
                    findViewById<ImageView>(R.id.coupon_default_select_img).visibility = View.VISIBLE
                } else {
                    findViewById<ImageView>(R.id.coupon_default_select_img).visibility = View.GONE
                }
            }

        }
        findViewById<TextView>(R.id.detail_rate_amount).text = "+" + formatMoney(this@DeliveryOrderDetailActivity, data.totalPayDeliveryFeeReduceAmount)
        findViewById<TextView>(R.id.transport_charge).text = formatMoney(this@DeliveryOrderDetailActivity, data.totalDeliveryFeeCalcAmount)
        findViewById<TextView>(R.id.transport_derate).text = formatMoney(this@DeliveryOrderDetailActivity, data.totalDeliveryFeeReduceAmount)
        findViewById<TextView>(R.id.detail_pay).text = formatMoney(this@DeliveryOrderDetailActivity, data.taotalPayAmount)
        findViewById<TextView>(R.id.detail_amount).text = formatMoney(this@DeliveryOrderDetailActivity, data.totalAmount)
        formatProductPrice(findViewById(R.id.detail_pay1), data.taotalPayAmount)
        taotalPayAmount = data.taotalPayAmount
        refreshPayView(findViewById<VelveVoImageState>(R.id.order_red_state_iv).isIsCheck)

    }

    /**
     * Applies only in checkout mode, and only when points reach fullPoint. For example, with a
     * total of "120.00", a pointPrice of "10" and the switch on, "110.00" is shown. A tap that
     * would make the total negative (total 5, pointPrice 10) shows a toast and unchecks the
     * switch. Any parse failure is swallowed and leaves the display unchanged.
     */
    internal fun refreshPayView(isOpen: Boolean, isFromClick: Boolean = false) {
        try {
            if (points.isNotEmpty() && status.isEmpty() && Integer.parseInt(points) >= Integer.parseInt(fullPoint)) {
                var finalPay = BigDecimal(taotalPayAmount)
                val subPay = finalPay.subtract(BigDecimal(pointPrice))
                finalPay = if (isOpen) subPay else finalPay
                if (isFromClick && taotalPayAmount.toDouble() - pointPrice.toDouble() < 0) {
                    showToast("订单总金额不能小于小红豆抵扣金额!")
                    findViewById<VelveVoImageState>(R.id.order_red_state_iv).setCheck(false)
                    return
                }
                findViewById<TextView>(R.id.detail_pay).text = formatMoney(this@DeliveryOrderDetailActivity, format.format(finalPay))
                val s = format.format(finalPay)
                formatProductPrice(findViewById(R.id.detail_pay1), s)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Decides whether to open the cashier. pay is the total minus pointPrice when the bean switch
     * is checked. While either risk flag is true, only a shortfall larger than maxRechargeAmount
     * is blocked: pay 25000 with a balance of 3000 and a limit of 20000 leaves 2000 over, so the
     * recharge dialog opens, while pay 15000 passes. With both flags false, any shortfall is
     * blocked: pay 120 with a balance of 100 asks for a recharge of 20.
     */
    fun checkRisk(): Boolean {
        val ava = BigDecimal(availableBalance)
        var pay = BigDecimal(taotalPayAmount)
        if (findViewById<VelveVoImageState>(R.id.order_red_state_iv).isIsCheck) {
            if (pointPrice.isNotEmpty()) {
                pay = pay.subtract(BigDecimal(pointPrice))
            }
        }
        //判断微信或者支付宝是否是风控
        if (riskControlSatusWx || riskControlSatusAlipay) {
            if (pay.subtract(ava).subtract(BigDecimal(maxRechargeAmount)).compareTo(BigDecimal.ZERO) > 0) {
                //去充值
                createGoRechargeDialog(this@DeliveryOrderDetailActivity, ava, pay, maxRechargeAmount, object : InputClickListener {
                    override fun onClick(msg: String, dialog: Dialog) {
                        super.onClick(msg, dialog)
                        gotoRechargeSelectActivity(this@DeliveryOrderDetailActivity, msg)
                        // Closes this screen once the user heads to recharge with the amount
                        // entered in the dialog.
                        finish()
                    }
                })
                return false
            }
        } else {
            if (pay.subtract(ava).compareTo(BigDecimal.ZERO) > 0) {
                createMsgDialog(this@DeliveryOrderDetailActivity, "温馨提示", "您的资金账户可用余额不足，还需要充值¥" + pay.subtract(ava).toString() + "，去充值吧！", false, null, View.OnClickListener {
                    gotoRechargeSelectActivity(this@DeliveryOrderDetailActivity, pay.subtract(ava).toString())
                })
                return false
            }
        }
        return true
    }

    //购物车结算生成订单
    internal fun creatOrder() {
        if (!mDialog.isShowing) {
            mDialog.show()
        }
        findViewById<TextView>(R.id.commit_order).isEnabled = false
        // The bean switch state is sent as "1" or "0".
        val isUseRed = if (findViewById<VelveVoImageState>(R.id.order_red_state_iv).isIsCheck) {
            "1"
        } else {
            "0"
        }
        deliveryOrderPresenter.creatDelOrder("https://api.shop.example/order/createorder", isUseRed, receiveAddressId, couponIds, findViewById<EditText>(R.id.detail_message_edit).text.toString(), ids, "1", {
            findViewById<TextView>(R.id.commit_order).isEnabled = true
            orderId = it
            notifyReceivers("delete_pro_delivery", proIdList)
            notifyReceivers("change_order_list")//刷新订单列表
            notifyReceivers("NOTIFY_MEMBER_VERIFY")
            val cartStr = getSharedPreString("sp_cart_num", "")
            if (cartStr.isNotEmpty()) {
                notifyReceivers("add_cart_num")
            }
            if (orderId.isNotEmpty()) {
                from = "DeliveryOrderActivity"
                isTransferActivity = true
                loadDetail()
            }
        }, {
            if (mDialog.isShowing) {
                mDialog.dismiss()
            }
            findViewById<TextView>(R.id.commit_order).isEnabled = true
        })
    }

    /**
     * 跳转到收银台
     */
    private fun transferActivity() {
        val bd = Bundle()
        bd.putString("orderId", orderId)
        bd.putString("transferAmount", taotalPayAmount)
        bd.putString("availableBalance", availableBalance)
        bd.putString("maturityTime", maturityTime)
        bd.putString("payOrderType", "1")
        jumpNewPageAndFinish(this@DeliveryOrderDetailActivity, OrderCashActivity::class.java, bd)
    }

    /**
     * A null result is ignored for every request code. Code 1 applies the picked address; code 2
     * applies the picked coupons, but only in checkout mode; code 5 passes RESULT_OK to the caller
     * and closes this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data == null) return
        if (requestCode == 1) {
            receiveAddressId = data.getStringExtra("id")!!
            upDateAddress(receiveAddressId)
        }
        if (requestCode == 2) {
            if (status.isEmpty()) {//未下单
                couponIds = data.getStringExtra("couponIds")!!
                upDateCoupon(couponIds)
            }
        }
        if (requestCode == 5) {
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }

    /**
     * 修改收货地址
     */
    private fun upDateAddress(receiveAddressId: String) {
        // Rebinds the address together with the current coupons, saves the returned freight map
        // for the breakdown dialog, and refreshes through the address path.
        deliveryOrderPresenter.orderBindAddressId("https://api.shop.example/order/updateReceiveAddress", ids, receiveAddressId, couponIds, { orderDetailBean, mapStr ->
            this.mapStr = mapStr
            updateAddressOrCoupons(orderDetailBean, true)
        })

    }

    /**
     *  优惠券 couponIds改变时通知订单详情也进行改变，同时调用测算接口改变金额
     */
    private fun upDateCoupon(coupons: String) {
        // Reprices the cart with the new coupons and refreshes through the coupon path; the
        // couponIds field is already set by onActivityResult.
        deliveryOrderPresenter.upDateOrderDetailForCoupon("https://api.shop.example/cart/selectcoupons/", ids, receiveAddressId, coupons, {
            updateAddressOrCoupons(it, false)
        })
    }

    /**
     * Each "change_order_detail" broadcast reloads with isNotReStartLoading false, so in cart mode
     * it always re-settles instead of reusing orderInfo.
     */
    override fun receive(type: String, proIds: List<String>?, couponIds: String, dif: Int, obj: Any?) {
        super.receive(type, proIds, couponIds, dif, obj)
        when (type) {
            "change_order_detail" -> loadDetail(false)
        }
    }

    override fun orderReportSuccess(pageBean: PageDataBean<ProductBean>) {
        super.orderReportSuccess(pageBean)
    }

    override fun orderReportFail() {
        super.orderReportFail()
    }

    override fun orderProDeleteSuccess(list: MutableList<String>) {
        super.orderProDeleteSuccess(list)
    }

    override fun orderProNumSuccess(num: String, dif: Int) {
        super.orderProNumSuccess(num, dif)
    }

    /**
     * Stores the risk flags and the recharge limit used by checkRisk; an empty limit falls back to
     * "20000".
     */
    override fun rechargeRiskControlSuccess(riskControlBean: RechargeBean) {
        riskControlSatusWx = riskControlBean.riskControlSatusWx
        riskControlSatusAlipay = riskControlBean.riskControlSatusAlipay
        maxRechargeAmount = if (riskControlBean.maxRechargeAmount.isNotEmpty()) riskControlBean.maxRechargeAmount else "20000"
    }

    /**
     * Starts the countdown task after 1 ms and repeats it every 1000 ms. The start time is wrapped
     * in a mutable holder shared with the task.
     */
    private fun initTimer(currentTime: Date?) {
        timer?.schedule(OrderCountdownTask(this@DeliveryOrderDetailActivity, Ref.ObjectRef<Date?>().apply { element = currentTime }), 1, 1000)
    }

    /**
     * Ids that were selected in the loaded details; the reference for the default-coupon badge in
     * updateAddressOrCoupons.
     */
    private var originalset = HashSet<String>()

    /**
     * Two-decimal output, for example 110 becomes "110.00"; DecimalFormat's default rounding is
     * HALF_EVEN.
     */
    private val format = DecimalFormat("0.00")

    /**
     * Dismisses only the dialogs that are showing, so it can run from any failure or success
     * callback.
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
     * Leaving checkout asks the cart to refresh its list.
     */
    override fun clickBack() {
        super.clickBack()
        if (status.isEmpty()) {
            notifyReceivers("cart_list_refresh")
        }
    }

    /**
     * Cancels and purges the timer, then nulls it, so a second call does nothing and a countdown
     * start must create a new Timer.
     */
    fun resetTime() {
        if (timer != null) {
            timer!!.cancel()
            timer!!.purge()
            timer = null
        }
    }

    override fun beanListSuccess(pageBean: PageDataBean<MemberBean>) {
        super.beanListSuccess(pageBean)
    }

    override fun rechargeDetailSuccess(bean: RechargeBean) {
        super.rechargeDetailSuccess(bean)
    }
    
    override fun rechargeOnlineSuccess(bean: RechargeBean) {
        super.rechargeOnlineSuccess(bean)
    }

    override fun rechargeOnlineDetailSuccess(bean: RechargeInfoBean) {
        super.rechargeOnlineDetailSuccess(bean)
    }

    override fun rechargeListSuccess(pageBean: PageDataBean<RechargeBean>) {
        super.rechargeListSuccess(pageBean)
    }

    override fun rechargeCommitSuccess() {
        super.rechargeCommitSuccess()
    }

    override fun rechargeCheckPayStatusSuccess(status: String, msg: String, amount: String) {
        super.rechargeCheckPayStatusSuccess(status, msg, amount)
    }
    
    override fun rechargeCheckPayStatusError(msg: String) {
        super.rechargeCheckPayStatusError(msg)
    }


    /**
     * Existing orders hide the membership and bean-switch rows and show the bean deduction text
     * instead. Checkout shows the switch only when points reach fullPoint, and otherwise shows how
     * many beans are held against the threshold. Parse failures leave the row unchanged.
     */
    internal fun refreshBeanView() {

        if (status.isNotEmpty()) {//查看详情界面
            findViewById<RelativeLayout>(R.id.order_member_rl).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.order_red_beans_detail_cl).visibility = View.GONE
            findViewById<TextView>(R.id.order_detail_red_beans).visibility = View.VISIBLE
        } else {//提交订单界面
            findViewById<RelativeLayout>(R.id.order_member_rl).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.order_red_beans_detail_cl).visibility = View.VISIBLE
            findViewById<TextView>(R.id.order_detail_red_beans).visibility = View.GONE
            if (fullPoint.isNotEmpty()) {
                if (points.isNotEmpty()) {
                    try {
                        if (Integer.parseInt(points) >= Integer.parseInt(fullPoint)) {
                            findViewById<TextView>(R.id.order_red_beans_detail).text = "可用" + fullPoint + "个小红豆抵扣" + pointPrice + "元"
                            findViewById<VelveVoImageState>(R.id.order_red_state_iv).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.order_red_beans_detail).text = "共" + points + "个小红豆，满" + fullPoint + "个可用"
                            findViewById<VelveVoImageState>(R.id.order_red_state_iv).visibility = View.GONE
                        }
                    } catch (e: Exception) {

                    }
                }
            }
        }

        // Members see the description in place of the join row.
        if (isPlusMember == 1) {
            findViewById<TextView>(R.id.order_member_join).visibility = View.GONE
            findViewById<ImageView>(R.id.member_arrow).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.order_member_cl).visibility = View.GONE
            findViewById<TextView>(R.id.order_member_description).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.order_member_join).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.member_arrow).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.order_member_cl).visibility = View.VISIBLE
            findViewById<TextView>(R.id.order_member_description).visibility = View.GONE
            // The yearly price is fetched only for known non-members (0) in checkout mode, and it
            // is written into the join label.
            if (status.isEmpty() && isPlusMember == 0) {//未开通
                memberPresenter.getMemberPrice("https://api.shop.example/plusmemberprice/select", false, { payAmount ->
                    findViewById<TextView>(R.id.order_member_join).text = "开通(¥" + payAmount.payUpgradeAmount + "/年)"
                })
            }
        }

    }

    /**
     * The result is handled by MemberVerifyCallback, which receives this activity.
     */
    private fun memberVerify() {
        memberPresenter.memberVerify("https://api.shop.example/verify/plusmember", false, MemberVerifyCallback(this@DeliveryOrderDetailActivity))
    }

    /**
     * Dismisses any open dialog and stops the countdown timer as the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        resetDialog()
        resetTime()
    }

}
