/*
 * Hosts the main screen: a ViewPager that cannot be swiped holds five tab fragments bound to five
 * bottom radio buttons, and the third tab is picked between two control-area fragments by
 * checkTimeIsUp(). On creation it attaches two presenters, shows the cart badge, builds the pager
 * and requests a home poster. A returned poster may become a dialog whose confirm action routes by
 * jumpType and may report the poster closed. Unread push counts are fetched on each tab change and
 * on some events, but they reach the fragments only after all five fragments report their views
 * ready. That same point also starts push registration once. Back presses either need a second
 * press within two seconds or are first offered to the control-area fragment.
 */
package com.erp.ccb.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.velvevo.application.base.helper.viewpager.initViewPager
import com.velvevo.erp.ccb.HomeProductPresenter
import com.velvevo.erp.ccb.HomeProductView
import com.velvevo.erp.ccb.MessagePresenter
import com.velvevo.erp.ccb.PosterBean
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.showToast
import com.velvevo.push.registerPush
import com.erp.ccb.activity.home.gotoADDetail2Activity
import com.erp.ccb.activity.mine.coupon.CouponListActivity
import com.erp.ccb.activity.msg.jumpPushMsgDetail
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.base.PUBLIC_RECORD_APP_TIME
import com.erp.ccb.fragment.ControlArea1Fragment
import com.erp.ccb.fragment.ControlArea2Fragment
import com.erp.ccb.fragment.Home2Fragment
import com.erp.ccb.fragment.MineFragment
import com.erp.ccb.fragment.TypeFragment
import com.erp.ccb.fragment.cart.CartFragment
import com.erp.ccb.util.InputClickListener
import com.erp.ccb.util.checkTimeIsUp
import com.erp.ccb.util.createHomeDialog
import com.erp.ccb.util.getCartNum
import com.erp.ccb.view.NoScrollViewPager
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), HomeProductView, DefaultHardwareBackBtnHandler {

    // Checked with isInitialized and isShowing before a new poster dialog is built, so a poster
    // arriving while one is visible does not stack a second dialog.
    private lateinit var mDialog: Dialog

    private val mMessagePresenter = MessagePresenter()
    private var mPushMsgCount = 0 // 推送消息数量
    private var mChatMsgCount = 0 // 聊天消息数量
    // Becomes true once, the first time every tab fragment reports isInitViewCompleted. It gates
    // changeMsgUi and keeps push registration from running more than once.
    private var mIsCompleted = false

    private val homeProductPresenter = HomeProductPresenter()

    // The fragments are created eagerly as fields so that the pager list, the readiness check and
    // the message-count updates all use the same instances.
    private val home2Fragment: Home2Fragment = Home2Fragment()
    private val typeFragment: TypeFragment = TypeFragment()

    private val cartFragment: CartFragment = CartFragment()
    private val controlAreaFragment: ControlArea2Fragment = ControlArea2Fragment()
    private val controlAreaFragment1: ControlArea1Fragment = ControlArea1Fragment()

    private val mineFragment: MineFragment = MineFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Set true here and set false on every exit path in onKeyDown and
        // invokeDefaultOnBackPressed.
        MAIN_ACTIVITY_IS_ACTIVE = true
        changeTransparent(true)
        // Only on API 21 and 22 is the status bar given a fixed colour after being made
        // transparent; the same block repeats in onPageSelected.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            window.statusBarColor = Color.parseColor("#CCCCCC")
        }
        // Presenters are attached before initCartNum and loadHomeDialogEvent so their callbacks
        // can reach this view.
        mMessagePresenter.attachView(this)
        homeProductPresenter.attachView(this)
        initCartNum()
        initData()
        // After recreation the saved bundle carries "loadEvent", written in onSaveInstanceState,
        // so the poster is not requested a second time. A fresh start, where the bundle is null,
        // always requests it.
        if (savedInstanceState != null) {
            if (savedInstanceState.getString("eventTag", "") != "loadEvent") {
                loadHomeDialogEvent()
            }
        } else {
            loadHomeDialogEvent()
        }
        isOpenScreenShot = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Marker read back in onCreate to skip reloading the poster dialog after a configuration
        // change or process restore.
        outState.putString("eventTag", "loadEvent")
    }

    private fun initData() {
        viewPager.setNoScroll(true)
        // Order must match the radio button list below; onPageSelected relies on these indices (0
        // home, 1 type, 2 control area, 3 cart, 4 mine).
        val list = arrayListOf<Fragment>(
            home2Fragment,
            typeFragment,
            if (!checkTimeIsUp()) controlAreaFragment1 else controlAreaFragment,
            cartFragment,
            mineFragment
        )
        // 底部导航栏 注入
        val view: List<RadioButton> = arrayListOf(
            navigation_home,
            navigation_type,
            navigation_control_area,
            navigation_cart,
            navigation_mine
        )
        // 初始化 ViewPager
        viewPager.initViewPager(
            navigation,
            supportFragmentManager,
            list,
            view
        )
        // 页面变化监听
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Every branch ends by reloading the unread push count. For example, selecting the
            // cart tab (3) restores the transparent status bar and then queries the count. The
            // mine tab (4) calls changeTransparent with its default argument.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0, 1, 3 -> {
                        changeTransparent(true)
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                            window.statusBarColor = Color.parseColor("#CCCCCC")
                        }
                        loadPushMsgCount()
                    }
                    4 -> {
                        changeTransparent()
                        loadPushMsgCount()
                    }
                    2 -> {
                        // Mirrors the fragment choice in initData: when checkTimeIsUp() is false
                        // the status bar stays transparent, otherwise it switches to a white bar.
                        if (!checkTimeIsUp()) {
                            changeTransparent(true)
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                                window.statusBarColor = Color.parseColor("#CCCCCC")
                            }
                        } else {
                            changeStatusBar(Color.parseColor("#FFFFFF"), true)
                        }
                        loadPushMsgCount()
                    }
                    else -> loadPushMsgCount()
                }
            }
        })
        // fragment生命周期监听
        supportFragmentManager?.registerFragmentLifecycleCallbacks(
            object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentActivityCreated(
                    fm: FragmentManager,
                    f: Fragment,
                    savedInstanceState: Bundle?
                ) {
                    super.onFragmentActivityCreated(fm, f, savedInstanceState)
                    // Runs for each fragment's activity-created callback; the condition holds only
                    // when all five views are ready, and the mIsCompleted check stops it from
                    // firing again.
                    if (home2Fragment.isInitViewCompleted
                        && typeFragment.isInitViewCompleted
                        && (if (!checkTimeIsUp()) controlAreaFragment1.isInitViewCompleted else controlAreaFragment.isInitViewCompleted)
                        && cartFragment.isInitViewCompleted
                        && mineFragment.isInitViewCompleted
                        && !mIsCompleted
                    ) {
                        mIsCompleted = true
                        // The first count load after readiness is the one that actually updates
                        // the fragments, because changeMsgUi ignores counts that arrive earlier.
                        loadPushMsgCount()
                        // registerPush runs on a new background thread, using the stored store id
                        // with an empty-string default.
                        Thread(Runnable {
                            LogUtil_d("TPush", "===========registerPush：")
                            registerPush(getSharedPreString("sp_store_id", ""))
                        }).start()

                    }
                }
            },
            false
        )
    }

    override fun doTimeTask() {
        super.doTimeTask()
        // Reads push data from the launch intent: message_page "1" marks the message read through
        // the presenter, and any other value opens the message detail. Each !! requires that extra
        // to be present, or a NullPointerException is thrown.
        intent.getStringExtra("message_page")?.let {
            if (it == "1") {
                mMessagePresenter.changeMsgReadStatus(
                    false,
                    intent.getStringExtra("push_message_id")!!,
                    intent.getStringExtra("message_type")!!
                )
            } else {
                this.jumpPushMsgDetail(
                    intent.getStringExtra("push_message_id")!!,
                    intent.getStringExtra("message_type")!!,
                    it,
                    intent.getStringExtra("message_page_id")!!,
                    intent.getStringExtra("message_supplier_id")!!,
                    intent.extras!!
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent to this activity jumps back to the first tab and reloads the home products.
        viewPager.currentItem = 0
        home2Fragment.loadHomeProduct()
    }

    private fun loadHomeDialogEvent() {
        homeProductPresenter.getMainEvent("https://appapi.mall.example/poster/all/")
    }

    override fun loadMainEventSuccess(posterBean: PosterBean) {
        // A dialog is built only when imageUrl and status are both non-empty, status is "0", and
        // no dialog is currently showing.
        if (!posterBean.imageUrl.isNullOrEmpty() && !posterBean.status.isNullOrEmpty()) {
            if ("0" == posterBean.status) {
                if (!this::mDialog.isInitialized || !mDialog.isShowing) {
                    mDialog = createHomeDialog(this, posterBean.imageUrl, object : InputClickListener{
                        override fun onClick(msg: String, dialog: Dialog) {
                            if ("DIALOG_CONFIRM" == msg) {
                                // Confirm routes by jumpType: 2 product, 3 topic detail, 4 web
                                // view, 5 coupon list, 6 direct product detail, 11 a fixed H5
                                // page. Any other value opens nothing but can still report the
                                // close.
                                if (2 == posterBean.jumpType) {// 商品模块
                                    gotoProduct2Activity(this@MainActivity, posterBean.jumpUrl)
                                } else if (3 == posterBean.jumpType) {// 专题模块
                                    gotoADDetail2Activity(this@MainActivity, posterBean.jumpUrl)
                                } else if (4 == posterBean.jumpType) {// H5模块
                                    gotoWebviewActivity(this@MainActivity, posterBean.jumpUrl)
                                } else if (5 == posterBean.jumpType) {// 优惠券
                                    jumpNewPage(this@MainActivity, CouponListActivity::class.java)
                                } else if (6 == posterBean.jumpType) {
                                    gotoDirectProDetail2Activity(
                                        this@MainActivity,
                                        posterBean.jumpUrl,
                                        posterBean.supplierId,
                                        if ("1" == posterBean.isService || "true" == posterBean.isService)
                                            "service" else ""
                                    )
                                } else if (11 == posterBean.jumpType) {// H5模块
                                    jumpNewPage(
                                        this@MainActivity,
                                        WebViewH5Activity::class.java,
                                        Bundle().apply {
                                            putString(
                                                "BUNDLE_EVENT_WEB_VIEW_URL",
                                                "https://h5.mall.example/#/"
                                            )
                                        })
                                }
                                // cancelList decides which button reports the poster closed: "1"
                                // reports after confirm, and "2" reports after any other dialog
                                // message.
                                if (!posterBean.cancelList.isNullOrEmpty()
                                    && posterBean.cancelList.contains("1")) {
                                    homeProductPresenter.closePoster(
                                        "https://appapi.mall.example/poster/closePoster/",
                                        posterBean.posterId)
                                }
                            } else {
                                if (!posterBean.cancelList.isNullOrEmpty()
                                    && posterBean.cancelList.contains("2")) {
                                    homeProductPresenter.closePoster(
                                        "https://appapi.mall.example/poster/closePoster/",
                                        posterBean.posterId)
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    override fun receive(
        type: String,
        list: List<String>?,
        orderQty: String,
        index: Int,
        any: Any?
    ) {
        // Dispatches string events; types not listed here are ignored. "change_store" refreshes
        // both the cart badge and the unread count.
        when (type) {
            "add_cart_num", "refresh_cart_list_num" -> {
                initCartNum()
            }
            "push_refresh_unread_size" -> {
                loadPushMsgCount()
            }
            "logout_sucess" -> {
                finish()
            }
            "change_store" -> {
                initCartNum()
                loadPushMsgCount()
            }

        }
    }

    private fun initCartNum() {
        // A count of exactly "0" hides the badge; any other string, such as "12", is shown as the
        // badge text.
        val cartNum = getCartNum()
        if (cartNum == "0") {
            tv_cart_num.visibility = View.GONE
        } else {
            if (tv_cart_num.visibility == View.GONE) {
                tv_cart_num.visibility = View.VISIBLE
            }
            tv_cart_num.text = cartNum
        }
    }

    /**
     * 查询推送消息数量
     */
    private fun loadPushMsgCount() {
        // Only the first callback value is used; the total is stored before changeMsgUi decides
        // whether to show it.
        mMessagePresenter.getUnreadMsgTotalCount { count, _, _ ->
            mPushMsgCount = count
            changeMsgUi()
        }

    }

    /**
     * 变更首页消息ui
     */
    private fun changeMsgUi() {
        // Counts arriving before all fragments are ready are kept in the fields but not pushed.
        // The sum goes to four fragments, and the control-area tab gets none.
        if (mIsCompleted) {
            val num = mPushMsgCount + mChatMsgCount
            home2Fragment.changeMsgCount(num)
            typeFragment.changeMsgCount(num)
            cartFragment.changeMsgCount(num)
            mineFragment.changeMsgCount(num)
        }
    }

    // Time of the last back press that showed the exit hint. It starts at 0, so the first press
    // always shows the toast.
    private var exitTime = 0L
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // When checkTimeIsUp() is true, back goes to controlAreaFragment with no
                // double-press exit. The tab bar is shown again if that call returns true, and an
                // exception leaves the app and finishes.
                if (checkTimeIsUp()) {
                    try {
                        if (controlAreaFragment.onBackPressed()) {
                            showTabBar()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        MAIN_ACTIVITY_IS_ACTIVE = false
                        PUBLIC_RECORD_APP_TIME
                            .leaveApp()
                        finish()
                    }
                } else {
                    // Example: a press at 10000 ms shows the toast and stores 10000; a press at
                    // 11500 ms differs by 1500, which is not over 2000, so the activity finishes.
                    if ((System.currentTimeMillis() - exitTime) > 2000) {
                        showToast("再按一次退出程序")
                        exitTime = System.currentTimeMillis()
                    } else {
                        MAIN_ACTIVITY_IS_ACTIVE = false
                        PUBLIC_RECORD_APP_TIME
                            .leaveApp()
                        finish()
                    }
                }
                // Returning true consumes the back key so the default handling cannot finish the
                // activity as well.
                true
            }
            else -> {
                super.onKeyDown(keyCode, event)
            }
        }
    }

    override fun invokeDefaultOnBackPressed() {
        // Called through DefaultHardwareBackBtnHandler when back is passed to default handling,
        // and applies the same two-second double-press rule as onKeyDown.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            showToast("再按一次退出程序")
            exitTime = System.currentTimeMillis()
        } else {
            MAIN_ACTIVITY_IS_ACTIVE = false
            PUBLIC_RECORD_APP_TIME
                .leaveApp()
            finish()
        }
    }

    /**
     * 控制tab栏显示
     */
    fun showTabBar() {
        // Public so other classes can restore the navigation bar; onKeyDown also calls it after
        // the control-area fragment handles back.
        navigation.visibility = View.VISIBLE
    }

    /**
     * 控制tab栏隐藏
     */
    fun hideTabBar() {
        // Uses GONE rather than INVISIBLE, so the bar also gives up its layout space.
        navigation.visibility = View.GONE
    }

}
