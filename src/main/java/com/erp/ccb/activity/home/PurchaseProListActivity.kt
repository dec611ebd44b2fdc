/*
 * Shows the products of one flash sale and keeps a header countdown and each row's buy or ended
 * state in step with a clock seeded from the server time. doTimeTask creates the shared Timer and
 * the adapter, then asks for the server time and the product list. loadCurrentTimeSuccess starts a
 * one-second task that moves currentTime forward. proPurchaseListSuccess refills proList and the
 * productId-to-position map, then starts the header countdown in initTimer. Every task runs on the
 * one Timer, which must exist before loadCurrentTimeSuccess runs and is cancelled in onDestroy;
 * cart events received later update rows through the map.
 */
package com.erp.ccb.activity.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.collection.SimpleArrayMap
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.FlashSaleBean
import com.velvevo.erp.ccb.HomeProductPresenter
import com.velvevo.erp.ccb.HomeProductView
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ProductPresenter
import com.velvevo.erp.ccb.ProductView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.getCurrentDate
import com.velvevo.pub.util.parseDate
import com.velvevo.pub.util.parseDateToString
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.getHours
import com.erp.ccb.util.getHoursForSecond
import com.erp.ccb.util.getMinute
import com.erp.ccb.util.getMinutesForSecond
import com.erp.ccb.util.getNextSeconds
import com.erp.ccb.util.getSecondsForSecond
import com.erp.ccb.util.showProduct
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_purchase_pro_list.*

import java.util.ArrayList
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class PurchaseProListActivity : BaseActivity(), ProductView, CartView, HomeProductView {

    /**
     * Set by a pull-to-refresh. While true, loadProductList restarts from the first page and
     * onActivityResult reloads; proPurchaseListSuccess clears it.
     */
    private var isClickOther: Boolean = false
    /**
     * One flag for the whole screen: every row task writes it on each tick, and each bind reads it
     * to pick the row's first label.
     */
    var isOver: Boolean = false
    private var productType: Int = 0
    /**
     * Stays 0 until a list loads, then 1. Each request sends pageIndex + 1, so the first request
     * asks for page 1 and later ones for page 2, unless a refresh resets it.
     */
    private var pageIndex: Int = 0
    private val productPresenter = ProductPresenter()
    private val cartPresenter = CartPresenter()
    private val homeProductPresenter = HomeProductPresenter()
    private lateinit var proAdapter: CommonAdapter<ProductBean>
    private val proList = ArrayList<ProductBean>()
    /**
     * Maps productId to its index in proList and is rebuilt with each list. If an id appears
     * twice, the later index wins.
     */
    private val map = SimpleArrayMap<String, Int>()
    private var firstVisiblePosition: Int = -1
    /**
     * Read from the launching intent and sent with every list request.
     */
    private var flashSaleId = ""

    /**
     * Holds the device time until the server time arrives; after that, a timer task moves it
     * forward one second per tick. Rows copy it when they are bound.
     */
    private var currentTime: Date = Date()//当前时间
    /**
     * A single background thread runs every one-second task. Once it is cancelled in onDestroy and
     * set to null, the later schedule calls that use ?. are skipped.
     */
    var timer: Timer? = null
    /**
     * Kept so initTimer can cancel the previous header countdown before it schedules a new one,
     * which leaves at most one running.
     */
    private var headerTask: TimerTask? = null
    var startTimeStr = ""                   //开始时间
    var endTimeStr = ""                    //结束时间
    var currentTimeStr = ""                 //系统时间


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_pro_list)
        toolbarStyle(0, "每日必抢")
        // The !! throws if the extra is missing, so whoever starts this screen must pass the event
        // id.
        flashSaleId = intent.getStringExtra("BUNDLE_EVENT_ID")!!

        initListener()
    }

    private fun initListener() {
    }

    /**
     * Attaches the presenters before any request is made, builds the adapter over proList, and
     * wires load-more and refresh. It then requests the server time and the first page, with a
     * dialog.
     */
    override fun doTimeTask() {
        timer = Timer()
        productPresenter.attachView(this)
        homeProductPresenter.attachView(this)
        cartPresenter.attachView(this)
        proAdapter = object : CommonAdapter<ProductBean>(this@PurchaseProListActivity, R.layout.recycler_item_purchase_linear, PUBLIC_IMAGE_LOADER, proList) {
            override fun convert(holder: ViewHolder, product: ProductBean, position: Int) {
                val constraintlayout = holder.getView<ConstraintLayout>(R.id.constraintlayout)
                val tvPurchasePrepare = holder.getView<TextView>(R.id.purchase_prepare)
                val clCart = holder.getView<ConstraintLayout>(R.id.cl_cart)
                showProduct(holder, product, cartPresenter)
                // This label only lasts until the row task's first tick, which recomputes it from
                // this row's own clock.
                if (isOver) {
                    tvPurchasePrepare.setBackgroundResource(R.drawable.shape_corner2_solid_gray)
                    tvPurchasePrepare.text = "已结束"
                } else {
                    tvPurchasePrepare.setBackgroundResource(R.drawable.shape_corner2_solid_green)
                    tvPurchasePrepare.text = "即将开始"
                }
                // Parsed again on each bind from the sale times, which proPurchaseListSuccess sets
                // before it calls notifyDataSetChanged.
                val startDate = parseDate(startTimeStr, "yyyy-MM-dd HH:mm:ss")
                val endDate = parseDate(endTimeStr, "yyyy-MM-dd HH:mm:ss")
                // Each bind keeps its own clock, starting from currentTime, which each tick
                // moves forward one second.
                var nowDate = Date(currentTime.time)
                getCurrentDate()
                try {
                    (constraintlayout.getTag(R.id.constraintlayout) as? TimerTask)?.cancel()
                    val rowTask = object : TimerTask() {
                        override fun run() {
                            //获取下一秒进行循环比较
                            nowDate = getNextSeconds(nowDate)
                            if (isFinishing) {
                                timer?.cancel()
                            } else {
                                // A TimerTask runs on the timer thread, so the view changes are
                                // posted to the UI thread.
                                constraintlayout.post {
                                    //开始时间小于系统时间,并且结束时间大于系统时间,说明正在秒杀
                                    if (startDate.before(nowDate) && endDate.after(nowDate)) {
                                        clCart.visibility = View.VISIBLE
                                        tvPurchasePrepare.visibility = View.GONE
                                        isOver = false
                                    } else {
                                        clCart.visibility = View.GONE
                                        tvPurchasePrepare.visibility = View.VISIBLE
                                        tvPurchasePrepare.setBackgroundResource(R.drawable.shape_corner2_solid_green)
                                        tvPurchasePrepare.text = "即将开始"
                                        isOver = false
                                        if (endDate.before(nowDate)) {
                                            tvPurchasePrepare.setBackgroundResource(R.drawable.shape_corner2_solid_gray)
                                            tvPurchasePrepare.text = "已结束"
                                            isOver = true
                                        }
                                    }
                                }
                            }
                        }
                    }
                    constraintlayout.setTag(R.id.constraintlayout, rowTask)
                    // The first run comes after 1 ms, then once every 1000 ms until the task or
                    // the timer is cancelled.
                    timer?.schedule(rowTask, 1, 1000)
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }
        recycler!!.recyclerView!!.layoutManager = LinearLayoutManager(this)
        recycler!!.recyclerView!!.addItemDecoration(LineLinearLayoutDecoration(12f, 12f))
        // Load-more requests the next page without a dialog.
        recycler!!.setAdapter(proAdapter, object : LoadMoreWrapper.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadProductList(false)
            }
        })
        recycler!!.changeLoadMoreViewBg(R.color.transparent)
        recycler!!.isEnabled = true
        // Refresh sets isClickOther first, so loadProductList resets to the first page.
        recycler!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                isClickOther = true
                loadProductList(false)
            }
        })
        loadCurrentTime()
        loadProductList(true)
    }

    /**
     * Hooks the reload of the network-failure view to a request with a dialog, and sets the same
     * refresh handling as doTimeTask.
     */
    private fun setRefreshAndOnReload() {
        recycler!!.networkFail!!.setOnReloadListener({
            loadProductList(true)
        })
        recycler!!.setEnabled(true)
        recycler!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                isClickOther = true
                loadProductList(false)
            }
        })
    }


    private fun loadCurrentTime() {
        homeProductPresenter.getCurrentTime("http://api.mall.example/product/currentTime/")
    }

    /**
     * A refresh sets pageIndex to 0 here, so the request below asks for page 1. Int.MAX_VALUE is
     * passed as the page size.
     */
    private fun loadProductList(isShowDialog: Boolean) {
        if (isClickOther) {
            pageIndex = 0
            firstVisiblePosition = -1
        }
        productPresenter.proPurchaseList("http://api.mall.example/product/flashSale/", pageIndex + 1, Int.MAX_VALUE, flashSaleId, isShowDialog)
    }

    override fun loadCurrentTimeSuccess(currentTimeStr: String) {
        // Falls back to the device time when the server sends an empty string.
        currentTime = Date()
        //如果服务器的时间长度不为 0，则获取服务器的时间
        if (currentTimeStr.length != 0)
            currentTime = parseDate(currentTimeStr, "yyyy-MM-dd HH:mm:ss")
        // Seeds currentTime. timer!! throws if this runs before doTimeTask has created the timer
        // or after onDestroy has cleared it.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                currentTime = getNextSeconds(currentTime)
            }
        }, 1, 1000)
    }

    /**
     * Replaces the list rather than appending to it, and rebuilds the map so that positions match
     * the new order.
     */
    override fun proPurchaseListSuccess(flashSaleBean: FlashSaleBean) {
        pageIndex = 1
        isClickOther = false
        proList.clear()
        map.clear()
        proList.addAll(flashSaleBean.flashSaleProduct)
        // Example: products with ids A and B give A→0 and B→1. receive uses these positions for
        // notifyItemChanged.
        for (i in 0 until proList.size) {
            map.put(proList[i].productId, i)
        }

        startTimeStr = flashSaleBean.startTime
        endTimeStr = flashSaleBean.endTime
        // Takes a snapshot of currentTime as a string. initTimer parses it into its own copy, so
        // from here the header clock ticks apart from currentTime.
        currentTimeStr = parseDateToString(currentTime, "yyyy-MM-dd HH:mm:ss")
        initTimer()
        recycler!!.notifyDataSetChanged()
    }

    /**
     * Drives the header. Before the start it shows the start hour and minute; during the sale it
     * shows hours, minutes and seconds until the end; afterwards it shows the ended text.
     */
    private fun initTimer() {
        //开始时间
        var startDate = parseDate(startTimeStr, "yyyy-MM-dd HH:mm:ss")
        //结束时间
        var endDate = parseDate(endTimeStr, "yyyy-MM-dd HH:mm:ss")
        //当前时间
        var currentDate = parseDate(currentTimeStr, "yyyy-MM-dd HH:mm:ss")
        headerTask?.cancel()
        val task = object : TimerTask() {
            override fun run() {
                runOnUiThread(object : Runnable {
                    override fun run() {
                        //获取下一秒进行循环比较
                        currentDate = getNextSeconds(currentDate)
                        //距离结束时间秒数
                        val finishSecond = (endDate.time - currentDate.time) / 1000
                        if (isFinishing) {
                            timer?.cancel()
                        } else if (startDate.before(currentDate) && endDate.after(currentDate)) {
                            //开始时间小于系统时间,并且结束时间大于系统时间,说明正在秒杀
                            date_tv.visibility = View.GONE
                            date_ll.visibility = View.VISIBLE
                            //距离结束还有多少时分秒
                            date_hour.text = getHoursForSecond(finishSecond)
                            date_minute.text = getMinutesForSecond(finishSecond)
                            date_second.text = getSecondsForSecond(finishSecond)
                        } else {
                            date_tv.visibility = View.VISIBLE
                            date_ll.visibility = View.GONE
                            if (endDate.before(currentDate)) {
                                date_tv.text = "已结束"
                            } else {
                                date_tv.text = "${getHours(startDate)}:${getMinute(startDate)}开抢"
                            }
                        }
                    }
                })
            }
        }
        headerTask = task
        timer?.schedule(task, 1, 1000)

    }

    override fun productListFailure() {
        // Passes on whether the failed request came from a refresh.
        recycler!!.failure(isClickOther)
    }


    /**
     * Handles cart events whose list carries productIds, and updates only rows found in the map.
     */
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        when (type) {
            "add_pro_delivery" -> {
                // An add only uses the first id. An id that is not in the map is ignored.
                val s = map.get(list?.get(0))
                if (s != null) {
                    val product = proList.get(s)
                    product.orderQty = orderQty
                    recycler!!.notifyItemChanged(s)
                }
            }
            "delete_pro_delivery" -> {
                // list!! throws if a delete event arrives with a null list. Each id that is found
                // has its quantity set to "0".
                for (b in list!!) {
                    val integer = map.get(b)
                    if (integer != null) {
                        val product = proList.get(integer)
                        product.orderQty = "0"
                        recycler!!.notifyItemChanged(integer)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads with a dialog only when the result carries data and a refresh flag is still set.
        if (data != null && isClickOther) {
            loadProductList(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        productPresenter.detachView()
        cartPresenter.detachView()
        homeProductPresenter.detachView()
        // Cancelling the timer stops every row task, the header task and the clock task together.
        if (timer != null) {
            timer!!.cancel() //将原任务从队列中移除
            timer!!.purge() //将原任务从队列中移除
            timer = null
        }
    }
}
