/*
 * Shows the user's orders as six OrderFragment pages in a ViewPager. The pages are tabbed by
 * titleList, and a grid popup with the same titles can jump straight to any page. Tapping the
 * toolbar text opens the filter screen with the current page's bundle. Its result, under request
 * 1, goes back to that same page through resetLoadList. The risk-control values loaded by the
 * presenter in doTimeTask are copied into all six fragments. Returning with data from the detail
 * screens (request 2) or from request 5 closes this activity.
 */
package com.erp.ccb.activity.mine.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.velvevo.application.base.helper.viewpager.FragmentViewPagerAdapter
import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.erp.ccb.RechargeBean
import com.velvevo.erp.ccb.RechargePresenter
import com.velvevo.erp.ccb.RechargeView
import com.velvevo.pub.util.jumpNewPageForResult
import com.erp.ccb.activity.mine.delivery.DeliveryFilterActivity
import com.erp.ccb.activity.mine.delivery.DeliveryOrderDetailActivity
import com.erp.ccb.activity.mine.direct.DirectOrderDetailActivity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.PopupWindowGridClick
import com.erp.ccb.util.initGridPopupWindow
import com.google.android.material.tabs.TabLayout
import com.belteno.ccb.R

class OrderListActivity : BaseActivity(), RechargeView{
    /**
     * Starts at "20000" and is replaced by the server value only when that value is non-empty. It
     * is then pushed to every fragment.
     */
    var maxRechargeAmount = "20000"
    private var riskControlSatusAlipay = true
    private var riskControlSatusWx=true
    /**
     * code, start and end hold the last filter result received under request 1.
     */
    private var code = ""
    private var start = ""
    private var end = ""
    /**
     * Assigned in onCreate and rebuilt on every click, so the popup's current position always
     * matches the page being shown.
     */
    private lateinit var popupWindow: VelveVoPopupWindow
    private var currentselectItem: Int = 0
    private val rechargePresenter = RechargePresenter()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        toolbarStyle(1,"全部订单","筛选")
        // This is read before initViewPager, which applies it as the starting page. For example,
        // an extra of 2 opens the third tab, and a missing extra falls back to 0.
        currentselectItem = intent.getIntExtra(BUNDLE_DOA_STATUS, 0)
        initViewPager()
        // This runs after initViewPager, so currentPosition already reflects the selected page.
        initPopupWindow()
        initListeners()
    }

    override fun doTimeTask() {
        super.doTimeTask()
        // Attaches this activity as the view before sending the request; a successful reply
        // arrives in rechargeRiskControlSuccess.
        rechargePresenter.attachView(this)
        rechargePresenter.rechageriskControl("https://appapi.shop.example/transfer/riskControlStatus/")

    }

    override fun onResume() {
        super.onResume()
    }
    private fun initListeners() {
        findViewById<ConstraintLayout>(R.id.order_more).setOnClickListener {
            initPopupWindow()
            popupWindow.showAsDropDown(it, 0, 0)

            // The dimmed background and the arrow icon are switched back by the popup's onDismiss
            // listener.
            findViewById<View>(R.id.content_bg).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.order_arrow).setImageResource(R.mipmap.order_close)
        }
        findViewById<TextView>(R.id.toolbar_text).setOnClickListener {
            // Maps the page index to its fragment in list order. Any index above 4 falls through
            // to closeFragment.
            val bundle = when {
                findViewById<ViewPager>(R.id.mViewPager).currentItem == 0 -> allFragment.getBundle() //全部订单
                findViewById<ViewPager>(R.id.mViewPager).currentItem == 1 -> unPayFragment.getBundle() //未付款
                findViewById<ViewPager>(R.id.mViewPager).currentItem == 2 -> unSendFragment.getBundle() //待发货
                findViewById<ViewPager>(R.id.mViewPager).currentItem == 3 -> unReceiveFragment.getBundle() //待收货
                findViewById<ViewPager>(R.id.mViewPager).currentItem == 4 -> finishFragment.getBundle() //已完成
                else -> closeFragment.getBundle() //已关闭
            }
            bundle.putString("from", ACTIVITY_FROM_ORDER_LIST)
            // Request code 1 makes onActivityResult send the returned filter to the page that is
            // current at that moment.
            jumpNewPageForResult(this, DeliveryFilterActivity::class.java, bundle, 1)
        }
    }

    /**
     * The order must match the fragment list, because the adapter and the popup both treat a
     * title's index as the page index.
     */
    val titleList= arrayListOf("全部","待付款","待发货","待收货","已完成","已关闭")

    /**
     * Each fragment gets its status string as an argument before it is handed to the adapter.
     */
    fun initViewPager() {
        //全部
        allFragment.arguments = Bundle().apply {
            putString(BUNDLE_DOA_STATUS, "-1")
        }
        //未付款
        unPayFragment.arguments = Bundle().apply {
            putString(BUNDLE_DOA_STATUS, "1")
        }
        //待发货
        unSendFragment.arguments = Bundle().apply {
            putString(BUNDLE_DOA_STATUS, "3")
        }
        //待收货
        unReceiveFragment.arguments = Bundle().apply {
            putString(BUNDLE_DOA_STATUS, "5")
        }
        //已完成
        finishFragment.arguments = Bundle().apply {
            putString(BUNDLE_DOA_STATUS, "7")
        }
        //已关闭
        closeFragment.arguments = Bundle().apply {
            putString(BUNDLE_DOA_STATUS, "9")
        }
        var list = arrayListOf<Fragment>(
            allFragment,
            unPayFragment,
            unSendFragment,
            unReceiveFragment,
            finishFragment,
            closeFragment
        )
          findViewById<ViewPager>(R.id.mViewPager).adapter = FragmentViewPagerAdapter(supportFragmentManager, list, titleList)
        // Set to the list size, six, so every page stays alive while tabs are switched.
        findViewById<ViewPager>(R.id.mViewPager).offscreenPageLimit = list.size
        // This is linked after the adapter is set, so the tabs take their titles from titleList.
        findViewById<TabLayout>(R.id.mTabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.mViewPager))
        findViewById<ViewPager>(R.id.mViewPager).currentItem = currentselectItem


        // Scrollable mode lets all six titles fit.
        findViewById<TabLayout>(R.id.mTabLayout).tabMode = TabLayout.MODE_SCROLLABLE
    }
    //弹出选项框
    private fun initPopupWindow() {
            popupWindow = initGridPopupWindow(
            this,
            R.layout.popup_window_recyclerview_grid,
            titleList,
                object : PopupWindowGridClick {
                    override fun click(name: String, position: Int) {
                        // The grid uses the same titleList, so the clicked position is already the
                        // page index.
                        findViewById<ViewPager>(R.id.mViewPager).currentItem = position
                    }
                },
                object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        findViewById<View>(R.id.content_bg).visibility=View.GONE
                        findViewById<ImageView>(R.id.order_arrow).setImageResource(R.mipmap.order_open)
                    }
                }, currentPosition = findViewById<ViewPager>(R.id.mViewPager).currentItem
        )

    }

    //摸个页面支持返回
    fun gotoOrderDetailActivity(id: String, status: Int, orderType: Int) {
        // orderType 1 opens the delivery detail screen, and any other value opens the direct
        // detail screen. Both use request 2, which finishes this activity on return.
        if (orderType == 1) {
            val bundle = Bundle()
            bundle.putString("from", "DeliveryOrderActivity")
            bundle.putString("id", id)
            // The status is sent as text; for example, 3 becomes "3".
            bundle.putString("orderStatus", "$status")
            jumpNewPageForResult(this, DeliveryOrderDetailActivity::class.java, bundle,2)
        } else {
            val bundle = Bundle()
            bundle.putString("from", "DirectSendOrderActivity")
            bundle.putString("id", id)
            bundle.putString("orderStatus", "$status")
            jumpNewPageForResult(this, DirectOrderDetailActivity::class.java, bundle,2)
        }


    }

    /**
     * Property initializers run at construction, before onCreate, so these fragments exist when
     * initViewPager uses them.
     */
    private val allFragment = OrderFragment()
    private val unPayFragment = OrderFragment()
    private val unSendFragment = OrderFragment()
    private val unReceiveFragment = OrderFragment()
    private val finishFragment = OrderFragment()
    private val closeFragment = OrderFragment()

    override fun rechargeRiskControlSuccess(rechargeBean: RechargeBean) {
        riskControlSatusWx=rechargeBean.riskControlSatusWx
        riskControlSatusAlipay=rechargeBean.riskControlSatusAlipay
        // A null or empty amount falls back to "20000"; for example, "" gives "20000" and "5000"
        // stays "5000".
        maxRechargeAmount=rechargeBean.maxRechargeAmount.takeIf { !it.isNullOrEmpty() } ?:"20000"
        // Every fragment gets the values, not just the visible one, because all pages are kept
        // alive.
        arrayListOf(
            allFragment,
            unPayFragment,
            unSendFragment,
            unReceiveFragment,
            finishFragment,
            closeFragment
        ).forEach {
            it.riskControlSatusWx=riskControlSatusWx
            it.riskControlSatusAlipay=riskControlSatusAlipay
            it.maxRechargeAmount=maxRechargeAmount
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result without an Intent returns here, so even requests 2 and 5 leave the activity
        // open.
        if (data == null) return
        if(requestCode==1){
            // The filter screen is expected to return all three extras.
            code = data.getStringExtra("code")!!
            start = data.getStringExtra("start")!!
            end = data.getStringExtra("end")!!
            (when {
                findViewById<ViewPager>(R.id.mViewPager).currentItem == 0 -> allFragment //全部订单
                findViewById<ViewPager>(R.id.mViewPager).currentItem == 1 -> unPayFragment
                findViewById<ViewPager>(R.id.mViewPager).currentItem == 2 -> unSendFragment
                findViewById<ViewPager>(R.id.mViewPager).currentItem == 3 -> unReceiveFragment
                findViewById<ViewPager>(R.id.mViewPager).currentItem == 4 -> finishFragment
                else -> closeFragment
            }).resetLoadList(code, start, end)
        }
        // Requests 5 and 2 both close this list.
        if(requestCode==5){
            finish()
        }
        if(requestCode== 2){
            finish()
        }
    }
}
