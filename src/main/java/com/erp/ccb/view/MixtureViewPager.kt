/*
 * Shows a pager of images and an optional video with a "current/total" counter over it, inside a
 * layout inflated at construction. initViewPager derives small and large URL lists from imgList,
 * creates the adapter once (later calls only reload its data) and installs a page listener that
 * refreshes the counter. receive stores a video-visibility flag that both hides the counter at
 * once and makes page 0 hide it. The view registers for messages when attached to a window and
 * removes itself when detached.
 */
package com.erp.ccb.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.util.Receiver
import com.velvevo.pub.util.registerReceivers
import com.velvevo.pub.util.removeReceivers
import com.erp.ccb.util.filterMinUrlList
import com.erp.ccb.util.filterUrlList
import com.belteno.ccb.R

class MixtureViewPager: FrameLayout, Receiver {

    /**
     * Built on the first initViewPager call and kept; later calls only replace its data.
     */
    private lateinit var mAdapter: FragmentPagerAdapter

    /**
     * Last flag from NOTIFY_MIXTURE_VIEW_PAGER_VIDEO_VISIBILITY, read by the page listener so that
     * page 0 hides the counter while it is true.
     */
    private var mVideoVisibility: Boolean = false

    constructor(context: Context): this(context,null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,-1)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.widget_mixture_viewpager,this)
    }

    fun initViewPager(imgList: List<List<String>?>, videoUrl: String) {
        // 过滤图片url,取出details小图做列表展示
        val minImgList = filterMinUrlList(imgList)
        val maxImgList = filterUrlList(imgList)

        if (!this::mAdapter.isInitialized) {
            // The view's context must be an VelveVoActivity; any other context throws
            // ClassCastException here.
            mAdapter = FragmentPagerAdapter((context as VelveVoActivity).supportFragmentManager).apply {
                initData(minImgList,maxImgList,videoUrl)
            }
            findViewById<ViewPager>(R.id.mixture_vp).apply {
                adapter = mAdapter
                overScrollMode = View.OVER_SCROLL_NEVER
            }
        }else{
            mAdapter.initData(minImgList,maxImgList,videoUrl)
        }
        // 计算item长度
        val length = if(videoUrl.isNotEmpty()) imgList.size + 1 else imgList.size
        // The total adds one page when videoUrl is non-empty, so three image groups plus a video
        // read "1/4" on the first page. It counts imgList, not the filtered lists.
        findViewById<TextView>(R.id.mixture_tv_index).text = "${findViewById<ViewPager>(R.id.mixture_vp).currentItem + 1}/$length"
        findViewById<TextView>(R.id.mixture_tv_index).visibility = View.VISIBLE

        // Clearing first keeps repeated initViewPager calls from stacking listeners that each hold
        // an older length. This also drops any other listener on this pager.
        findViewById<ViewPager>(R.id.mixture_vp).clearOnPageChangeListeners()
        findViewById<ViewPager>(R.id.mixture_vp).addOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (position == 0 && mVideoVisibility) findViewById<TextView>(R.id.mixture_tv_index).visibility = View.GONE
                else findViewById<TextView>(R.id.mixture_tv_index).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mixture_tv_index).text = "${position+1}/$length"
            }
        })
    }

    @Deprecated("方法参数过多", ReplaceWith("receive(type: String, any: Any? = null)"))
    override fun receive(
        type: String,
        imgList: List<String>?,
        videoUrl: String,
        length: Int,
        any: Any?
    ) {
        super.receive(type, imgList, videoUrl, length, any)
    }

    override fun receive(type: String, any: Any?) {
        when(type) {
            NOTIFY_MIXTURE_VIEW_PAGER_VIDEO_VISIBILITY -> {
                // A null or non-Boolean payload throws here. Only visibility changes; the counter
                // text stays as last set.
                mVideoVisibility = (any as Boolean)
                if (mVideoVisibility && findViewById<TextView>(R.id.mixture_tv_index).visibility == View.VISIBLE) findViewById<TextView>(R.id.mixture_tv_index).visibility = View.GONE
                if (!mVideoVisibility && findViewById<TextView>(R.id.mixture_tv_index).visibility == View.GONE) findViewById<TextView>(R.id.mixture_tv_index).visibility = View.VISIBLE
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Messages are taken only while attached, and onDetachedFromWindow removes the
        // registration.
        this.registerReceivers()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.removeReceivers()
    }
}
