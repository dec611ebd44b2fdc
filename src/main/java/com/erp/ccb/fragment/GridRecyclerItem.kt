/*
 * Binds the flash-sale row of the home feed: a header that shows a start time, an ended label or a
 * live countdown, above a horizontal list of product cards. convert reads start and end times from
 * the entity's FlashSaleBean and sets the static label at once. When the entity asks for it, or
 * the row lands in another holder, convert swaps the shared Timer for a new one that ticks each
 * second. Each tick posts its view changes to the main thread, and header and card taps open the
 * sale's product list.
 */
package com.erp.ccb.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.FlashSaleBean
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.parseDate
import com.velvevo.pub.util.retScreenWidthPx
import com.erp.ccb.R
import com.erp.ccb.activity.home.PurchaseProListActivity
import com.erp.ccb.util.formatMoney
import com.erp.ccb.util.getHours
import com.erp.ccb.util.getHoursForSecond
import com.erp.ccb.util.getMinute
import com.erp.ccb.util.getMinutesForSecond
import com.erp.ccb.util.getSecondsForSecond

import java.util.Date
import java.util.Timer
import java.util.TimerTask

/**
 * One instance serves every flash-sale row; the timer property is replaced on each restart, so the
 * Timer passed in is cancelled the first time a countdown starts.
 */
class GridRecyclerItem(val activity: VelveVoActivity, var timer: Timer) : ItemViewDelegate<HomeRecyclerItemEntity>, CartView {

    /**
     * Holder the running countdown writes to; binding any other holder while this is set moves the
     * countdown there.
     */
    private var timerHolder: ViewHolder? = null

    private fun initClView(relativeLayout: RelativeLayout?) {
        // Card width is two sevenths of the screen in integer math: 1080 px gives 2160 / 7 = 308
        // px, so three cards and part of a fourth are visible.
        val tempWidth = retScreenWidthPx() * 2 / 7
        val params = relativeLayout!!.layoutParams
        params.width = tempWidth
        relativeLayout.layoutParams = params
    }

    override fun isForViewType(item: HomeRecyclerItemEntity?, position: Int): Boolean {
        return null != item && item.type == HOME_VIEW_TYPE_RECYCLER_PURCHASE
    }

    override fun convert(holder: ViewHolder?, t: HomeRecyclerItemEntity?, position: Int) {
        val constraintLayout = holder?.getView<ConstraintLayout>(R.id.constraintlayout)
        val date_rl = holder?.getView<RelativeLayout>(R.id.date_rl)
        val date_ll = holder?.getView<LinearLayout>(com.belteno.ccb.R.id.date_ll)
        val purchase_start = holder?.getView<TextView>(R.id.purchase_start)

        // The entity's any field must hold a FlashSaleBean; the cast throws otherwise, and a null
        // entity throws at !!.
        val list = t!!.list
        val flashSaleBean = t.any as FlashSaleBean
        val startTime = parseDate(flashSaleBean.startTime, "yyyy-MM-dd HH:mm:ss")
        val endTime = parseDate(flashSaleBean.endTime, "yyyy-MM-dd HH:mm:ss")
        //活动未开始或已结束时显示开抢时间或结束状态
        if (endTime!!.before(Date()) || startTime!!.after(Date())) {
            date_rl!!.visibility = View.VISIBLE
            date_ll!!.visibility = View.GONE
            // Ended takes priority; otherwise the sale has not started and the label shows the
            // start hour and minute. While the sale is running neither branch runs, so the row
            // waits for the first tick.
            if (endTime.before(Date())) {
                purchase_start!!.text = "已结束"
            } else {
                purchase_start!!.text = getHours(startTime!!) + ":" + getMinute(startTime!!) + "开抢"
            }
        }
        // isStartTimer is nullable; only an explicit true starts the countdown on a fresh bind.
        val startTimer = t.isStartTimer
        if ((null != startTimer && startTimer) || (timerHolder != null && holder !== timerHolder)) {
            // Cleared first so that rebinding the same entity to the same holder does not start another timer.
            t.isStartTimer = false
            timerHolder = holder
            // Only one countdown runs at a time: the old Timer is cancelled before its replacement
            // is stored.
            timer.cancel()
            val taskTimer = Timer()
            timer = taskTimer
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // Remaining whole seconds until the end, recomputed each tick; an end 1 h 1
                    // min 5 s away gives 3665.
                    val totalSeconds = (endTime!!.time - Date().time) / 1000
                    // Once the activity is finishing, the task cancels its own Timer so nothing
                    // more is posted.
                    if (activity.isFinishing) {
                        taskTimer.cancel()
                    } else {
                        // TimerTask runs on the Timer's thread, so view changes go through post.
                        constraintLayout!!.post(Runnable {
                            // Inside the sale window the three countdown fields show; outside it
                            // the start-time label returns and is overwritten with the ended text
                            // once the end has passed.
                            if (startTime!!.before(Date()) && endTime!!.after(Date())) {
                                date_rl!!.visibility = View.GONE
                                date_ll!!.visibility = View.VISIBLE
                                holder?.setText(com.belteno.ccb.R.id.date_hour, getHoursForSecond(totalSeconds))
                                holder?.setText(com.belteno.ccb.R.id.date_minute, getMinutesForSecond(totalSeconds))
                                holder?.setText(com.belteno.ccb.R.id.date_second, getSecondsForSecond(totalSeconds))
                            } else {
                                date_rl!!.visibility = View.VISIBLE
                                date_ll!!.visibility = View.GONE
                                purchase_start!!.text = getHours(startTime!!) + ":" + getMinute(startTime!!) + "开抢"
                                if (endTime!!.before(Date())) {
                                    purchase_start!!.text = "已结束"
                                }
                            }
                        })
                    }

                }
            }, 1L, 1000L)
        }
        holder?.setOnClickListener(R.id.purchase_head_rl, { v ->
            val bundle = Bundle()
            bundle.putString("BUNDLE_EVENT_ID", flashSaleBean.id)
            jumpNewPage(holder.context, PurchaseProListActivity::class.java, bundle)
        })
        // A null or empty product list gives an adapter with no cards.
        val proList = ArrayList<ProductBean>()
        if (null != list) {
            if (!list.isEmpty()) {
                proList.addAll(list)
            }
        }
        // A new adapter is built on each bind; every card shows image, name and formatted tax
        // price, and a tap opens the same list as the header.
        val adapter = object : CommonAdapter<ProductBean>(activity, R.layout.section_item_home_recycler_item_purchase, PUBLIC_IMAGE_LOADER, proList) {
            override fun convert(holder: ViewHolder?, productBean: ProductBean?, position: Int) {
                val relativeLayout = holder?.getView<RelativeLayout>(R.id.relativeLayout)
                initClView(relativeLayout)
                holder?.initImageData(R.id.pro_image, productBean!!.imgUrl)
                holder!!.setText(R.id.recycler_purchase_name, productBean!!.productName)
                holder.setText(R.id.recycler_purchase_price, formatMoney(activity, productBean.taxPrice))
                holder.setItemOnClickListener({ v ->
                    val bundle = Bundle()
                    bundle.putString("BUNDLE_EVENT_ID", flashSaleBean.id)
                    jumpNewPage(holder.context, PurchaseProListActivity::class.java, bundle)
                })
            }
        }
        val recyclerView = holder?.convertView?.findViewById<RecyclerView>(com.belteno.ccb.R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.adapter = adapter
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.section_item_home_recycler_purchase
    }


}
