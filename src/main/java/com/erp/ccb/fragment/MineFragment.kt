/*
 * Builds the account tab. It shows balance, coupons, points, membership styling, order badges, a
 * grid of service entries and a rotating strip of recent delivery updates, and it sends taps on to
 * other screens. Three presenters are attached in onAttach and reply through the UserCenterView,
 * MemberView and TraceView callbacks. Those callbacks write into the synthetic views and into
 * cached fields that later click handlers copy into bundles. Every load (first show,
 * pull-to-refresh, or an event passed to receive) fires some mix of the member check, user info,
 * order count and delivery list requests. The top-level initFlipper turns the delivery list into
 * flipper pages whose taps fetch that order's trace.
 */
package com.erp.ccb.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.erp.ccb.FlipperTransportBean
import com.velvevo.erp.ccb.MemberBean
import com.velvevo.erp.ccb.MemberPresenter
import com.velvevo.erp.ccb.MemberView
import com.velvevo.erp.ccb.ProductDetail
import com.velvevo.erp.ccb.TracePresenter
import com.velvevo.erp.ccb.TraceView
import com.velvevo.erp.ccb.UserCenterPresenter
import com.velvevo.erp.ccb.UserCenterView
import com.velvevo.erp.ccb.UserMsgBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.getSharedPreInt
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.jumpNewPageForResult
import com.velvevo.pub.util.showToast
import com.velvevo.push.deleteAccount
import com.velvevo.push.registerPush
import com.erp.ccb.activity.StoreActivity
import com.erp.ccb.activity.WebViewH5Activity
import com.erp.ccb.activity.WebViewTitleActivity
import com.erp.ccb.activity.home.CollectProListActivity
import com.erp.ccb.activity.mine.AccountActivity
import com.erp.ccb.activity.mine.SettingActivity
import com.erp.ccb.activity.mine.UserInfoActivity
import com.erp.ccb.activity.mine.address.AddressListActivity
import com.erp.ccb.activity.mine.coupon.CouponListActivity
import com.erp.ccb.activity.mine.customer.CustomerManagerListActivity
import com.erp.ccb.activity.mine.invoice.InvoiceManagerActivity
import com.erp.ccb.activity.mine.member.MemberPlusSelectActivity
import com.erp.ccb.activity.mine.order.OrderListActivity
import com.erp.ccb.activity.mine.recharge.RechargeSelectActivity
import com.erp.ccb.activity.mine.redbeans.RedBeansActivity
import com.erp.ccb.activity.mine.returns.ReturnSalsesListActivity
import com.erp.ccb.activity.mine.train.TrainMainActivity
import com.erp.ccb.activity.msg.MsgActivity
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.openQwChat
import com.erp.ccb.util.textChangeSize
import com.erp.ccb.util.toWXMiniXhmVideo
import com.tencent.android.tpush.XGIOperateCallback
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.fragment_main_mine.*
import android.widget.ViewFlipper
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.activity.mine.trace.TraceDirListActivity
import com.erp.ccb.activity.mine.trace.TraceListActivity
import com.erp.ccb.util.createTransportDialog

/**
 * Acts as the view for three presenters, so each presenter's success callbacks land here and
 * update the screen directly.
 */
class MineFragment : VelveVoFragment(),
    UserCenterView, MemberView, TraceView {

    /**
     * Assigned in initSelectCsTypePopupWindow during onActivityCreated. The customer service grid
     * entry shows it, so that entry must not be tapped before the assignment has run.
     */
    private lateinit var selectCsTypePopupWindow: VelveVoPopupWindow

    private val userCenterPresenter = UserCenterPresenter()

    private val memberPresenter = MemberPresenter()

    /**
     * Mirrors the last member check result. It is 1 for a member; any other value counts as a
     * non-member when member_join builds its bundle.
     */
    var isPlusMember: Int = 0

    private val mTracePresenter = TracePresenter()
    /**
     * Holds the store id read just before StoreActivity opens. When a change_store event arrives,
     * push registration for this id is removed before the current store id is registered.
     */
    var mPreId = ""
    /**
     * Cached from the user info response so member_join can pass it on without another request. It
     * stays empty until that response arrives.
     */
    var availableBalance = ""
    /**
     * Kept as a string copy of the member check's points. When it is still empty, the points
     * screen is handed "0".
     */
    var points = ""
    var maturityDate = ""
    var storeName = ""

    /**
     * Both load hooks run the full reload with the loading dialog shown. Only pull-to-refresh asks
     * for a reload without the dialog.
     */
    override fun lazyLoad() {
        loadUserMsg()
    }

    override fun anyLoad() {
        loadUserMsg()
    }

    /**
     * The presenters are bound as soon as the fragment attaches, so they have a view before any
     * load request is issued.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        userCenterPresenter.attachView(this)
        memberPresenter.attachView(this)
        mTracePresenter.attachView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_mine, null)
    }

    var isInitViewCompleted = false
    /**
     * The popup is created before initData and initListeners, so the lateinit field is already set
     * by the time the grid's customer service entry can be tapped.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isInitViewCompleted = true
        initSelectCsTypePopupWindow()
        initData()
        initListeners()
    }

    private fun initData() {
        // The default of -1 covers a missing key. The store switcher appears only when more than
        // one store is stored, so a count of 1 or a missing value hides it.
        if (getSharedPreInt("sp_store_num", -1) > 1){
            store_change.visibility = View.VISIBLE
        } else {
            store_change.visibility = View.GONE
        }
    }

    private fun initListeners() {
        swipe_refresh.setColorSchemeResources(R.color.colorRed)
        // Refreshing passes false so no loading dialog covers the list. loadUserMsgSuccess clears
        // the spinner when user info returns.
        swipe_refresh.setOnRefreshListener {
            loadUserMsg(false)
        }
        //合作门店点击
        if (getSharedPreInt("sp_store_num", -1) > 1){
            // This listener is registered under the same store count check as initData, so a
            // hidden switcher never gets a click handler.
            store_change_ll.setOnClickListener {
                // The current store id is saved before the switch screen opens. This gives receive
                // the old id to unregister after the store changes.
                mPreId = getSharedPreString("sp_store_id", "")
                jumpNewPage(activity, StoreActivity::class.java)
            }
        }
        //小铃铛点击
        msg_img.setOnClickListener {
            jumpNewPage(activity, MsgActivity::class.java)
        }
        //设置
        fragment_setting.setOnClickListener{
            jumpNewPage(activity, SettingActivity::class.java)
        }
        //头像
        fragment_me_head.setOnClickListener {
            jumpNewPage(activity, UserInfoActivity::class.java)
        }
        //我的账户
        account_cl.setOnClickListener(){
            jumpNewPage(activity, AccountActivity::class.java)
        }
        //优惠券
        coupon_cl.setOnClickListener(){
            jumpNewPage(activity, CouponListActivity::class.java)
        }
        //红豆
        red_coin_cl.setOnClickListener(){
            val bundle = Bundle()
            // Guards against a tap made before the member check has filled points.
            bundle.putString("points", if(points.isNotEmpty()) points else "0")
            jumpNewPage(activity, RedBeansActivity::class.java, bundle)
        }
        //会员加入
        member_join.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("availableBalance", availableBalance)
            bundle.putString("maturityDate", maturityDate)
            bundle.putString("storeName", storeName)
            // Sends true only for the value 1. A tap made before the first member check sends
            // false, because the field starts at 0.
            bundle.putBoolean("isMember", if (isPlusMember == 1) true else false)
            jumpNewPage(activity, MemberPlusSelectActivity::class.java, bundle)
        }
        //查看全部订单
        order_all.setOnClickListener {
            // Tab indexes run from 0 for all orders through 1 (awaiting payment) and 2 (awaiting
            // shipment) to 3 (awaiting receipt).
            openOrderListActivity(0)

        }
        //查看待付款订单
        order_wait_pay.setOnClickListener {
            openOrderListActivity(1)
        }
        //查看待发货订单
        order_wait_send.setOnClickListener {
            openOrderListActivity(2)
        }
        //查看待收货订单
        order_wait_recieve.setOnClickListener {
            openOrderListActivity(3)
        }
        //联系微信号
        wechat_store.setOnClickListener(){
            showToast("开发中...")
        }
        //退换货
        tuihuan_ll.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("id", "")
            jumpNewPage(activity, ReturnSalsesListActivity::class.java, bundle)
        }
    }

    private fun checkAppInstalled(context: Context, pkgName: String?): Boolean {
        if (pkgName == null || pkgName!!.isEmpty()) {
            return false
        }

        val info = context.getPackageManager()
                .getInstalledPackages(0)
        if (info == null || info!!.isEmpty())
            return false
        for (i in info!!.indices) {
            if (pkgName == info!![i].packageName) {
                return true
            }
        }
        return false
    }

    /**
     * Passes the chosen tab index to the order list under the key "orderStatus".
     */
    private fun openOrderListActivity(currentItem: Int) {
        val bundle = Bundle()
        bundle.putInt("orderStatus", currentItem)
        jumpNewPage(activity, OrderListActivity::class.java, bundle)
    }

    /**
     * Rebuilds the service grid from scratch on every user info response. The grid is cleared
     * first so repeated refreshes do not stack duplicate entries. Each entry inflates the same
     * item layout and sets its own icon, label and click target.
     */
    private fun showTraining(isShow: Boolean) {
        val admin = getSharedPreString("admin", "")

        //清空后重新添加
        gridview.clear()

        //收货地址
        val addressItem = LayoutInflater.from(activity).inflate(R.layout.layout_item_fragment_me, null)
        addressItem.findViewById<ImageView>(R.id.layout_mine_iv).setImageResource(R.mipmap.fragment_me_address)
        addressItem.findViewById<TextView>(R.id.layout_mine_tv).text = "收货地址"
        addressItem.findViewById<LinearLayout>(R.id.layout_mine_ll).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("subCustomerId", getSharedPreString("sp_store_id", ""))
            // This marker value is handed to the address list together with the current store id,
            // and the list is opened for a result.
            bundle.putString("receiveAddressId", "ADDRESS_ITEM_IS_NOT_CLICK")
            jumpNewPageForResult(activity, AddressListActivity::class.java, bundle)
        }
        //本单位人员管理
        val cstomerAndSupplier = LayoutInflater.from(activity).inflate(R.layout.layout_item_fragment_me, null)
        cstomerAndSupplier.findViewById<ImageView>(R.id.layout_mine_iv).setImageResource(R.mipmap.customer_supplier)
        cstomerAndSupplier.findViewById<TextView>(R.id.layout_mine_tv).text = "本单位人员管理"
        cstomerAndSupplier.findViewById<LinearLayout>(R.id.layout_mine_ll).setOnClickListener {
            jumpNewPage(activity, CustomerManagerListActivity::class.java)
        }
        //我的收藏
        val collectPro = LayoutInflater.from(activity).inflate(R.layout.layout_item_fragment_me, null)
        collectPro.findViewById<ImageView>(R.id.layout_mine_iv).setImageResource(R.mipmap.fragment_cecycler_collection_product)
        collectPro.findViewById<TextView>(R.id.layout_mine_tv).text = "收藏商品"
        collectPro.findViewById<LinearLayout>(R.id.layout_mine_ll).setOnClickListener {
            jumpNewPage(activity, CollectProListActivity::class.java)
        }
        //在线充值
        val fragmentMeRecharge = LayoutInflater.from(activity).inflate(R.layout.layout_item_fragment_me, null)
        fragmentMeRecharge.findViewById<ImageView>(R.id.layout_mine_iv).setImageResource(R.mipmap.fragment_me_recharge)
        fragmentMeRecharge.findViewById<TextView>(R.id.layout_mine_tv).text = "充值"
        fragmentMeRecharge.findViewById<LinearLayout>(R.id.layout_mine_ll).setOnClickListener {
            jumpNewPage(activity, RechargeSelectActivity::class.java)
        }

        //培训系统
        val callMySelf = LayoutInflater.from(activity).inflate(R.layout.layout_item_fragment_me, null)
        callMySelf.findViewById<ImageView>(R.id.layout_mine_iv).setImageResource(R.drawable.fragment_me_training)
        callMySelf.findViewById<TextView>(R.id.layout_mine_tv).text = "培训系统"
        callMySelf.findViewById<LinearLayout>(R.id.layout_mine_ll).setOnClickListener {
            jumpNewPage(activity, TrainMainActivity::class.java)
        }
        //常见问题
        val question = LayoutInflater.from(activity).inflate(R.layout.layout_item_fragment_me, null)
        question.findViewById<ImageView>(R.id.layout_mine_iv).setImageResource(R.mipmap.fragment_me_question)
        question.findViewById<TextView>(R.id.layout_mine_tv).text = "常见问题"
        question.findViewById<LinearLayout>(R.id.layout_mine_ll).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("BUNDLE_EVENT_WEB_VIEW_URL", "https://appapi.shop.example/question/")
            bundle.putString("BUNDLE_EVENT_WEBVIEW_TITLE", "商城常见问题")
            jumpNewPage(activity, WebViewTitleActivity::class.java, bundle)
        }
        //联系客服
        val callService = LayoutInflater.from(activity).inflate(R.layout.layout_item_fragment_me, null)
        callService.findViewById<ImageView>(R.id.layout_mine_iv).setImageResource(R.mipmap.fragment_me_phone)
        callService.findViewById<TextView>(R.id.layout_mine_tv).text = "联系客服"
        callService.findViewById<LinearLayout>(R.id.layout_mine_ll).setOnClickListener {
            // Anchors the customer service popup to the bottom of rl_service, offering the phone
            // call and the chat choice built in initSelectCsTypePopupWindow.
            selectCsTypePopupWindow.showAtLocation(rl_service, Gravity.BOTTOM)
        }

        //直播
        val xhmVideo = LayoutInflater.from(activity).inflate(R.layout.layout_item_fragment_me, null)
        xhmVideo.findViewById<ImageView>(R.id.layout_mine_iv).setImageResource(R.mipmap.fragment_me_xhm_video)
        xhmVideo.findViewById<TextView>(R.id.layout_mine_tv).text = "直播"
        xhmVideo.findViewById<LinearLayout>(R.id.layout_mine_ll).setOnClickListener {
            toWXMiniXhmVideo()
        }

        //快递查询
        val jdTrace = LayoutInflater.from(activity).inflate(R.layout.layout_item_fragment_me, null)
        jdTrace.findViewById<ImageView>(R.id.layout_mine_iv).setImageResource(R.mipmap.jd_trace)
        jdTrace.findViewById<TextView>(R.id.layout_mine_tv).text = "京东快递"
        jdTrace.findViewById<LinearLayout>(R.id.layout_mine_ll).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("BUNDLE_EVENT_WEB_VIEW_URL", "https://h5.shop.example/#/")
            jumpNewPage(activity, WebViewH5Activity::class.java, bundle)
        }

        //发票管理
        val invoice = LayoutInflater.from(activity).inflate(R.layout.layout_item_fragment_me, null)
        invoice.findViewById<ImageView>(R.id.layout_mine_iv).setImageResource(R.mipmap.fragment_me_invoice)
        invoice.findViewById<TextView>(R.id.layout_mine_tv).text = "发票管理"
        invoice.findViewById<LinearLayout>(R.id.layout_mine_ll).setOnClickListener {
            val mineAddressBundle = Bundle()
            jumpNewPage(activity, InvoiceManagerActivity::class.java)
        }

        // Order of entries: address, staff management (admin only), favourites, recharge, training
        // (when allowed), questions, customer service, live video, delivery lookup.
        gridview.addCommonView(addressItem)
        // Staff management is shown only when the stored admin flag equals "1". An empty or
        // missing flag hides it.
        if (("1" == admin)) {
            gridview.addCommonView(cstomerAndSupplier)
        }
        gridview.addCommonView(collectPro)
        gridview.addCommonView(fragmentMeRecharge)
        // isShow comes from loadUserMsgSuccess, where an isHaveTcAuth of "0" produces true. So "0"
        // shows the training entry and any other value hides it.
        if (isShow) {
            gridview.addCommonView(callMySelf)
        }
        gridview.addCommonView(question)
        gridview.addCommonView(callService)
        gridview.addCommonView(xhmVideo)
        gridview.addCommonView(jdTrace)
    }

    /**
     * Fires four independent requests: the member check, user info, order counts and delivery
     * updates. Each updates its own part of the screen when it replies, in no fixed order. Only
     * the user info request honours isShowDialog.
     */
    private fun loadUserMsg(isShowDialog: Boolean = true) {
        memberVerify()
        userCenterPresenter.loadUserMsg("https://appapi.shop.example/user/center/", isShowDialog)
        userCenterPresenter.loadUserOrderCount("https://appapi.shop.example/order/ordercount/")
        loadFlipperTransport()
    }

    private fun memberVerify(){
        // On success, the member flag, points, expiry date and name are copied into fields for
        // later bundles, and the header is restyled.
        memberPresenter.memberVerify("https://appapi.shop.example/verify/plusmember", success = object : (MemberBean) -> Unit {
            override fun invoke(it: MemberBean) {
                it.isPlusMember
                // A value of 1 switches the header to dark icons and text on the member background
                // and shows the member badges. Any other value restores white text and the plain
                // background.
                if (it.isPlusMember == 1){
                    isPlusMember = it.isPlusMember
                    store_name.setTextColor(resources.getColor(R.color.color_4a4a4a))
                    msg_img.setImageResource(R.mipmap.msg_black)
                    fragment_setting.setImageResource(R.mipmap.fragment_me_setting_black)
                    member_join.setImageResource(R.mipmap.fragment_member_check)
                    fragment_userinfo_rl.setBackgroundResource(R.mipmap.fragment_me_top_member_bg)
                    fragment_me_is_member.visibility = View.VISIBLE
                    member_type_bg.visibility = View.VISIBLE
                } else {
                    isPlusMember = it.isPlusMember
                    store_name.setTextColor(resources.getColor(R.color.white))
                    msg_img.setImageResource(R.mipmap.msg_white)
                    fragment_setting.setImageResource(R.mipmap.fragment_me_setting)
                    member_join.setImageResource(R.mipmap.fragment_member_join)
                    fragment_userinfo_rl.setBackgroundResource(R.mipmap.fragment_me_top_bg)
                    fragment_me_is_member.visibility = View.GONE
                    member_type_bg.visibility = View.INVISIBLE
                }
                // Points are stored as a string for the red beans bundle and also shown directly
                // in red_coin.
                points = "" + it.points
                red_coin.text = it.points.toString()
                // Null or empty dates and names are stored as empty strings, so the bundles built
                // in member_join never carry null.
                maturityDate = if (it.maturityDate.isNullOrEmpty()) "" else it.maturityDate
                storeName = if (it.name.isNullOrEmpty()) "" else it.name
            }

        })
    }

    /**
     * 获取订单数量后更新订单红点数量
     */
    override fun loadOrderCountSuccess(userMsgBean: UserMsgBean) {
        super.loadOrderCountSuccess(userMsgBean)
        // All three badges are hidden first, and each is then re-shown only when its count is
        // positive.
        order_wait_pay_unread_num.visibility = View.GONE
        order_wait_send_unread_num.visibility = View.GONE
        order_wait_recieve_unread_num.visibility = View.GONE

        if (userMsgBean.pendingOrderCount > 0){
            order_wait_pay_unread_num.visibility = View.VISIBLE
            // Counts are capped for display: 150 shows "99+", 42 shows "42", and 0 hides the
            // badge.
            if (userMsgBean.pendingOrderCount > 99) {
                order_wait_pay_unread_num.text = "99+"
            } else {
                order_wait_pay_unread_num.text = userMsgBean.pendingOrderCount.toString()
            }
        } else {
            order_wait_pay_unread_num.visibility = View.GONE
        }

        if(userMsgBean.deliveredOrderCount > 0){
            order_wait_send_unread_num.visibility = View.VISIBLE
            if (userMsgBean.deliveredOrderCount > 99) {
                order_wait_send_unread_num.text = "99+"
            } else {
                order_wait_send_unread_num.text = userMsgBean.deliveredOrderCount.toString()
            }
        } else {
            order_wait_send_unread_num.visibility = View.GONE
        }

        if(userMsgBean.receiveOrderCount > 0){
            order_wait_recieve_unread_num.visibility = View.VISIBLE
            if (userMsgBean.receiveOrderCount > 99) {
                order_wait_recieve_unread_num.text = "99+"
            } else {
                order_wait_recieve_unread_num.text = userMsgBean.receiveOrderCount.toString()
            }
        } else {
            order_wait_recieve_unread_num.visibility = View.GONE
        }

    }

    /**
     * 获取用户基本信息后，更新页面
     */
    override fun loadUserMsgSuccess(userMsgBean: UserMsgBean) {
        // Stops the pull-to-refresh spinner, whether or not this load was started by a swipe.
        if (swipe_refresh.isRefreshing) {
            swipe_refresh.isRefreshing = false
        }
        availableBalance = userMsgBean.availableBalance
        // When textChangeSize reports false, the balance text is set through formatMoney instead.
        // activity!! throws if the fragment is detached when the response arrives.
        if (!textChangeSize(fragment_me_availableBalance, userMsgBean.availableBalance, 0.8f, 0.8f)) {
            fragment_me_availableBalance.text = formatMoney(activity!!, userMsgBean.availableBalance)
        }
        tv_coupon_num.text = userMsgBean.couponTotalCount
        // The store name is taken from shared preferences rather than from the response, so it
        // follows whatever store was last saved locally. The call after this line rebuilds the
        // service grid.
        store_name.text = getSharedPreString("sp_store_name", "")
        //显示培训系统
        showTraining(if(userMsgBean.isHaveTcAuth == "0") true else false)
    }

    /**
     * 订阅
     */
    override fun receive(type: String, list: MutableList<String>?, orderQty: String, index: Int, any: Any?) {
        // Routes events by type. A balance change reloads only user info. A store change reloads
        // user info, order counts and deliveries, then swaps push registration. An order list
        // change reloads counts and deliveries. A member event re-runs the member check. Any other
        // type is ignored.
        if (type.equals("balance_account")) {
            userCenterPresenter.loadUserMsg("https://appapi.shop.example/user/center/", false)
        } else if (type.equals("change_store")) {
            userCenterPresenter.loadUserMsg("https://appapi.shop.example/user/center/", false)
            userCenterPresenter.loadUserOrderCount("https://appapi.shop.example/order/ordercount/")
            //加载物流轮播
            loadFlipperTransport()
            // Removes push registration for the store id saved in mPreId before the switch.
            deleteAccount(mPreId, object : XGIOperateCallback {

                override fun onSuccess(p0: Any?, p1: Int) {
                    // Registers push for the newly stored store id only after the old registration
                    // has been removed successfully.
                    registerPush(getSharedPreString("sp_store_id", ""))
                }

                // The failure callback takes no action.
                override fun onFail(p0: Any?, p1: Int, p2: String?) {
                }
            })
        } else if (type.equals("change_order_list")) {
            userCenterPresenter.loadUserOrderCount("https://appapi.shop.example/order/ordercount/")
            loadFlipperTransport()
        } else if (type.equals("NOTIFY_MEMBER_VERIFY")){
            memberVerify()
        }
    }
    //加载物流轮播
    private fun loadFlipperTransport(){
        userCenterPresenter.loadFlipperTransport("https://appapi.shop.example/user/newestDeliveryInfo/", success = object : (List<FlipperTransportBean>)->Unit {

            // A non-empty list shows the delivery strip and rebuilds its pages through
            // initFlipper. An empty list hides the whole strip.
            override fun invoke(it: List<FlipperTransportBean>) {
                //显示或者隐藏物流轮播
                if (it!!.size > 0){
                    flipper_cl.visibility = View.VISIBLE
                    initFlipper(activity as Activity, filpper, it, mTracePresenter)
                } else {
                    flipper_cl.visibility = View.GONE
                }

            }
        })
    }
    /**
     * Public badge setter for unread messages, using the same rule as the order badges: 0 or below
     * hides it, 1 to 99 shows the number, and above 99 shows "99+".
     */
    fun changeMsgCount (count: Int) {
        if (count > 0){
            tv_unread_num.visibility = View.VISIBLE
            if ( count > 99) {
                tv_unread_num.text = "99+"
            } else {
                tv_unread_num.text = count.toString()
            }
        } else {
            tv_unread_num.visibility = View.GONE
        }
    }

    private fun initSelectCsTypePopupWindow() {
        // The phone number is read once, when the popup is built. A later change to this
        // preference does not reach the popup until it is built again.
        val serverPhone = getSharedPreString("SP_SERVER_PHONE", "4000000000")
        // Both options dismiss the popup before acting, so it does not stay under the dialog or
        // the chat screen.
        selectCsTypePopupWindow = object: VelveVoPopupWindow(activity!!, R.layout.popup_window_select_cs) {
            override fun initView(view: View) {
                view.findViewById<ConstraintLayout>(R.id.cl_cscall).setOnClickListener {
                    popupWindow.dismiss()
                    createMsgDialog(activity, "联系客服", "呼叫客服电话($serverPhone)") {
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // has to place the call.
                        val intentCall = Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + serverPhone))//跳转到拨号界面，同时传递电话号码
                        startActivity(intentCall)
                    }
                }
                // The second option skips the dialog and goes straight to consultService.
                view.findViewById<ConstraintLayout>(R.id.cl_csmy).setOnClickListener {
                    popupWindow.dismiss()
                    consultService(context, null, null, null)
                }
            }

        }
    }

    /**
     * The parameters are not read; every call goes straight to openQwChat.
     */
    fun consultService(context: Context?, uri: String?, title: String?, productDetail: ProductDetail?) {
        openQwChat()
    }

    private fun staffName(): String {
        return "商城客服"
    }
}

/**
 * Fills the flipper with one page per delivery record and wires each page to open that order's
 * trace.
 */
fun initFlipper(activity: Activity, flipper: ViewFlipper, list: List<FlipperTransportBean>, mTracePresenter: TracePresenter) {
    // Clears old pages first, so each delivery reload replaces the strip instead of adding to it.
    // An empty list leaves the flipper empty.
    flipper.removeAllViews()
    if (list.isEmpty()) {
        return
    }
    // Each page shows the record's trace time, status, message and order image.
    for (flipperBean in list) {
        val itemView = LayoutInflater.from(activity).inflate(R.layout.section_item_flipper_info, null)
        val layout = itemView.findViewById<ConstraintLayout>(R.id.item_layout)
        val flipperIV = itemView.findViewById<ImageView>(R.id.flipper_iv)
        val flipperStatusTV = itemView.findViewById<TextView>(R.id.flipper_status_tv)
        val flipperContentTV = itemView.findViewById<TextView>(R.id.flipper_content_tv)
        val flipperTime = itemView.findViewById<TextView>(R.id.flipper_time)
        flipperTime.text = flipperBean.deliveryTraceTime
        flipperStatusTV.text = flipperBean.deliveryTraceStatus
        flipperContentTV.text = flipperBean.deliveryTraceMsg
        PUBLIC_IMAGE_LOADER.showImage(activity, flipperIV, flipperBean.orderImgUrls)
        // Tapping a page requests the trace list for that order from the endpoint chosen by the
        // order type.
        layout.setOnClickListener {
            // order type "1" is traced through the order endpoint, everything else through the supplier endpoint
            val url = if (flipperBean.orderType == "1") "http://appapi.shop.example/order/trace/" else "http://appapi.shop.example/order/supplier/trace"
            // More than one trace entry, together with isMulti, opens a list screen; the list type
            // depends on order type "1". Every other case shows the first trace entry in a dialog.
            mTracePresenter.getMineTraceList(url, flipperBean.orderId) { mineTraceBeans, isMulti ->
                if (isMulti && mineTraceBeans.size > 1) {
                    val bundle = Bundle()
                    bundle.putString("id", flipperBean.orderId)
                    if (flipperBean.orderType == "1") {
                        jumpNewPage(activity, TraceListActivity::class.java, bundle)
                    } else {
                        jumpNewPage(activity, TraceDirListActivity::class.java, bundle)
                    }
                } else {
                    createTransportDialog(activity, mineTraceBeans[0], isMulti)
                }
            }
        }
        // The interval is in milliseconds, so pages rotate every 4 seconds. It is set again on
        // every loop pass, but with the same value.
        flipper.flipInterval = 4000
        flipper.addView(itemView)
    }
    // Auto start is turned off only when there is exactly one page. For example, a single delivery
    // stays still while three deliveries rotate.
    flipper.isAutoStart = list.size != 1
}
