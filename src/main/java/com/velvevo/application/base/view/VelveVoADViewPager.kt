/*
 * Shows a looping image banner in a ViewPager, with a row of indicator dots along the bottom edge.
 * initData sets up an ImagePagerAdapter, rebuilds the dots and jumps to a high start page. It also
 * registers one page listener, which highlights the dot at position % count. A Timer posts a
 * one-page advance to the UI thread every duration milliseconds when there is more than one URL.
 * Detaching cancels that timer and reattaching schedules a new one, with the timer, timerStopped
 * and dotList shared across these callbacks.
 */
package com.velvevo.application.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.velvevo.application.base.R
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.dip2px
import java.util.Timer
import java.util.TimerTask

/**
 *description: 封装的广告轮播View，图片通过传入的图片加载器加载
 */
class VelveVoADViewPager : RelativeLayout {

    var viewPager: ViewPager

    /**
     * Built only when there is more than one URL and indicators are on, so every use checks
     * isInitialized first.
     */
    private lateinit var dotList: ArrayList<View>
    var dotLayout: LinearLayout
    /**
     * Assigned on the first scheduleTurns. After that, startAutoRun never replaces it, so a later
     * initData keeps the running schedule and its old period.
     */
    private lateinit var timer: Timer
    /**
     * Set when detaching cancels the timer. A cancelled Timer cannot take new tasks, so
     * onAttachedToWindow must build a fresh one.
     */
    private var timerStopped = false
    /**
     * Kept so the next initData removes the old listener instead of stacking another one.
     */
    private var pageChangeListener: ViewPager.OnPageChangeListener? = null

    private var mDefaultDuration: Long = 5000

    @JvmOverloads
    constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = -1
    ) : super(context, attrs, defStyleAttr) {

        // Inflating with this as root attaches the layout here, so findViewById searches the
        // inflated content.
        viewPager = LayoutInflater.from(context)
                .inflate(R.layout.base_include_ad_viewpager, this)
                .findViewById(R.id.mViewPager)

        viewPager.overScrollMode = ViewPager.OVER_SCROLL_NEVER

        // Added after the inflated layout, so it draws above the pager: a 20dp strip pinned to the
        // bottom with dots packed to the right.
        dotLayout = LinearLayout(context)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dip2px(20f))
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        dotLayout.layoutParams = params
        dotLayout.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        addView(dotLayout)
    }

    /**
     * 初始化
     *
     * @param imageLoader       图片加载器
     * @param urlList           图片地址集合
     * @param defaultUrls       默认显示图
     * @param clickListener     点击监听
     * @param isIndicators      是否需要显示指示小圆点
     * @param duration          轮播时间间隔，单位毫秒
     */
    fun initData(
            imageLoader: ImageLoader,
            urlList: List<String>,
            defaultUrls: List<Int>,
            clickListener: VelveVoADViewPagerClickListener?,
            isIndicators: Boolean = true,
            duration: Long = 5000
    ) {
        // Read only by timers scheduled later. A timer that is already running keeps its earlier
        // period.
        mDefaultDuration = duration

        val context = viewPager.context
        viewPager.adapter = ImagePagerAdapter(context, urlList,defaultUrls, imageLoader, clickListener)


        //清楚以前添加的点
        if (this::dotList.isInitialized) {
            dotList.clear()
        }
        dotLayout.removeAllViews()
        // With zero or one URL, no dots are built and the current item is left unchanged.
        if (urlList.size > 1) {
            if (isIndicators) {
                //根据广告的条数，创建小圆点指示条
                dotList = ArrayList()
                for (i in urlList.indices) {
                    val dot = View(context)
                    val params = LinearLayout.LayoutParams(dip2px(8f), dip2px(8f))
                    params.setMargins(0, 0, dip2px(10f), 0)
                    dot.layoutParams = params
                    if (i == 0) {
                        dot.setBackgroundResource(R.drawable.base_ad_viewpager_selected)
                    } else {
                        dot.setBackgroundResource(R.drawable.base_ad_viewpager_default)
                    }
                    dotList.add(dot)
                    dotLayout.addView(dot)
                }
            }
            // Takes the largest multiple of the URL count not above 100. For example, 3 URLs give
            // 100 - 1 = 99, and 99 % 3 = 0 matches the first dot highlighted above.
            val index = 100 - 100 % urlList.size
            viewPager.currentItem = index
        }

        pageChangeListener?.let { viewPager.removeOnPageChangeListener(it) }
        val listener = object : ViewPager.SimpleOnPageChangeListener() {

            override fun onPageSelected(position: Int) {
                // If no dots were built, page changes leave the indicator untouched.
                if (this@VelveVoADViewPager::dotList.isInitialized) {
                    for (dot in dotList) {
                        dot.setBackgroundResource(R.drawable.base_ad_viewpager_default)
                    }
                    // Maps the large pager position back to a dot. For example, position 100 with
                    // 3 dots selects dot 1.
                    dotList[position % dotList.size].setBackgroundResource(R.drawable.base_ad_viewpager_selected)
                }
            }
        }
        pageChangeListener = listener
        viewPager.addOnPageChangeListener(listener)

        startAutoRun(urlList)
    }

    private fun startAutoRun(urlList: List<String>) {
        // Starts a timer only once, and only when there is more than one page to turn.
        if (!this::timer.isInitialized && urlList.size > 1) {
            scheduleTurns()
        }
    }

    private fun scheduleTurns() {
        timer = Timer()
        // The first turn comes one full duration after scheduling, then one follows every
        // duration.
        timer.schedule(object : TimerTask() {
            override fun run() {
                // 切换到主线程翻到下一页
                post { viewPager.currentItem = viewPager.currentItem + 1 }
            }
        }, mDefaultDuration, mDefaultDuration)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (timerStopped) {
            timerStopped = false
            scheduleTurns()
        }
    }

    override fun onDetachedFromWindow() {
        // Cancels only a timer that exists and is still running, and sets the flag that lets
        // reattachment restart it.
        if (this::timer.isInitialized && !timerStopped) {
            timer.cancel()
            timerStopped = true
        }
        super.onDetachedFromWindow()
    }
}
