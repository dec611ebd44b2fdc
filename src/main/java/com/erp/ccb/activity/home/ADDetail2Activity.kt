/*
 * Shows an ad detail page whose floors, colors and tab list come from a presenter callback, and
 * keeps a tab strip in step with the scroll position. Each load, the first one or a swipe refresh,
 * calls reset and then rebuilds the tabs and floor views. After layout, each tab's floor view is
 * stored in mTabDataMap. Scrolling selects the tab whose floor range holds scrollY. A tab click
 * turns that tracking off (mScroll false) until the smooth scroll reaches its target or turns away
 * from it. Tab colors switch between a highlighted scheme and a neutral one, tracked by
 * mTabIsSelected.
 */
package com.erp.ccb.activity.home

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.collection.SimpleArrayMap
import androidx.core.widget.NestedScrollView

import com.velvevo.erp.ccb.AdDetailBean
import com.velvevo.erp.ccb.AdPresenter
import com.velvevo.erp.ccb.AdView
import com.velvevo.erp.ccb.MaterialBean
import com.velvevo.pub.util.LogUtil_e
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.invokeMethod
import com.velvevo.pub.util.setFieldValue
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.parseComponent
import com.google.android.material.tabs.TabLayout
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_ad_detail2.*
import android.content.Context
import com.velvevo.pub.util.jumpNewPage

class ADDetail2Activity : BaseActivity(), AdView, View.OnClickListener, NestedScrollView.OnScrollChangeListener, TabLayout.OnTabSelectedListener {
    private lateinit var mMaterialId: String
    private var mTabIsSelected = false
    private val mAdPresenter = AdPresenter()
    /**
     * Maps tab position to its floor view. It is filled only inside container.post, so it stays
     * empty between reset and layout; a missing key makes the `!!` in onScrollChange throw, and
     * that exception is caught and logged.
     */
    internal val mTabDataMap = SimpleArrayMap<Int, View>()
    /**
     * False while a click-driven scroll is running, so scroll events do not fight the clicked
     * selection.
     */
    private var mScroll = true
    /**
     * Target offset of the last tab click, or -1 when there is none.
     */
    private var mScrollPosition = -1
    /**
     * Color strings for Color.parseColor; an empty string means the resource defaults are used.
     */
    private var mTabDefaultTextColor = ""
    private var mTabSelectedTextColor = ""

    override fun getAdDetailSuccess(detail: AdDetailBean) {
        super.getAdDetailSuccess(detail)
    }

    /**
     * Runs at the start of every presenter callback so a reload does not duplicate tabs or floors.
     */
    internal fun reset() {
        mTabDataMap.clear()
        mScroll = true
        mScrollPosition = -1
        mTabIsSelected = false
        ad_tab.removeAllTabs()
        // Removing the listener before addTab stops clickTab from running on the auto-selected
        // first tab while mTabDataMap is still empty.
        ad_tab.clearOnTabSelectedListeners()
        container.removeAllViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_detail2)
        toolbarStyle(0, "")
        ad_swipe.setColorSchemeResources(R.color.colorRed)
        ad_swipe.setOnRefreshListener { loadData() }
        // The `!!` throws if the extra is absent; gotoADDetail2Activity always supplies it.
        mMaterialId = intent.getStringExtra("BUNDLE_EVENT_ID")!!
        mAdPresenter.attachView(this)
        ad_return_top.setOnClickListener(this)
        ad_scroll.setOnScrollChangeListener(this)
        loadData(true)
    }

    private fun loadData(isShowDialog: Boolean = false) {
        mAdPresenter.getAdDetail2(isShowDialog, mMaterialId, { mData, tabTextColor, tabClickTextColor, floorTextColor, bg, titleColor, name ->
            reset()
            // A bg starting with "http" is loaded as an image over the neutral background, any
            // other bg is parsed as a color, and an empty bg falls back to red.
            if (bg.isNotEmpty()) {
                if (bg.startsWith("http")){
                    layout_ad.setBackgroundResource(R.color.activity_background)
                    PUBLIC_IMAGE_LOADER.showImage(this, ad_bg, bg)
                    ad_bg.visibility = View.VISIBLE
                } else {
                    layout_ad.setBackgroundColor(Color.parseColor(bg))
                    ad_bg.visibility = View.GONE
                }
            } else {
                layout_ad.setBackgroundResource(R.color.colorRed)
                ad_bg.visibility = View.GONE
            }
            toolbar_title.text = name
            if (titleColor.isNotEmpty()) {
                toolbar_title.setTextColor(Color.parseColor(titleColor))
            }
            // An empty list overrides whichever background was chosen above.
            if (mData.isEmpty()) {
                empty.visibility = View.VISIBLE
                layout_ad.setBackgroundResource(R.color.activity_background)
            } else {
                empty.visibility = View.GONE
            }
            // These template ids are dropped before both tab creation and parseComponent, so tab
            // tags and floors index the same filtered list.
            val list: MutableList<MaterialBean> = ArrayList()
            for (materialBean in mData) {
                if (materialBean.templateId != "30002" && materialBean.templateId != "20000"
                        && materialBean.templateId != "20001"
                )
                    list.add(materialBean)
            }
            for ((index, materialBean) in list.withIndex()) {
                if (materialBean.templateId == "10004" || materialBean.templateId == "30001") {
                    val tab = ad_tab.newTab()
                    tab.text = materialBean.name
                    // The index counts the filtered list, not mData: if the second of three items
                    // is dropped, the third item is tagged "floor1".
                    tab.tag = "floor$index"
                    ad_tab.addTab(tab)
                }
            }
            if (tabTextColor.isNotEmpty()) {
                mTabDefaultTextColor = tabTextColor
            }
            if (tabClickTextColor.isNotEmpty()) {
                mTabSelectedTextColor = tabClickTextColor
            }
            // The strip appears only with two or more tabs; a single tab also gets no listener and
            // no scroll tracking.
            if (ad_tab.tabCount > 1) {
                ad_toolbar_line.visibility = View.VISIBLE
                ad_tab.visibility = View.VISIBLE
                initUnselectedTabColor()
            } else {
                ad_toolbar_line.visibility = View.GONE
                ad_tab.visibility = View.GONE
            }
            parseComponent(list, container, false, ad_tab.tabCount > 1, floorTextColor)
            if (ad_tab.tabCount > 0) {
                // Once laid out, map each tab to the floor view carrying the same tag
                container.post {
                    var childView: View?
                    for (count in 0 until ad_tab.tabCount) {
                        val tab = ad_tab.getTabAt(count)!!
                        childView = container.findViewWithTag(tab.tag)
                        if (null != childView) {
                            // If the first floor sits at the very top, tabs start in the
                            // highlighted colors.
                            if (count == 0 && childView!!.top == 0) {
                                selectTabColor()
                            }
                            mTabDataMap.put(count, childView)
                        }
                    }
                    if (ad_tab.tabCount > 1) {
                        ad_tab.addOnTabSelectedListener(this@ADDetail2Activity)
                    }
                }
            }
            // Stops the refresh spinner once the rebuild has been scheduled.
            if (ad_swipe.isRefreshing) ad_swipe.isRefreshing = false
        })
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.ad_return_top -> {
                scroll(0)
            }
        }
    }

    override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // The return-to-top button shows only after scrolling more than one viewport height.
        if (scrollY > ad_scroll.height) {
            if (ad_return_top.visibility == View.GONE) {
                ad_return_top.visibility = View.VISIBLE
            }
        } else if (scrollY <= ad_scroll.height) {
            if (ad_return_top.visibility == View.VISIBLE) {
                ad_return_top.visibility = View.GONE
            }
        }
        if (mScroll) {
            if (ad_tab.tabCount > 1) {
                var top: Int
                var nectTop: Int
                try {
                    for (count in 0 until ad_tab.tabCount) {
                        top = mTabDataMap[count]!!.top
                        // The last tab has no successor, so nectTop equals top and the else branch
                        // selects it. With floor tops 0, 500 and 1200, scrollY 700 selects tab 1
                        // and scrollY 1500 selects tab 2.
                        nectTop = if ((count + 1) < mTabDataMap.size()) {
                            mTabDataMap[count + 1]!!.top
                        } else {
                            top
                        }
                        if (top < nectTop) {
                            // Above the first floor, no tab looks selected.
                            if (scrollY < top) {
                                unselectedTabColor()
                                break
                            } else if (top <= scrollY && (nectTop - 1) >= scrollY) {
                                scrollWithTab(count)
                                break
                            }
                        } else {
                            scrollWithTab(count)
                        }

                    }
                } catch (e: Exception) {
                    LogUtil_e(e)
                }
            }
        }
        // Tracking resumes when a scroll event reports the offset the tab click targeted, or
        // moves away from it.
        if (!mScroll && (mScrollPosition == scrollY
                        || Integer.signum(scrollY - oldScrollY) != Integer.signum(mScrollPosition - oldScrollY))) {
            // Example: from oldScrollY 100 toward a target of 800, an upward event has signum -1
            // against +1, so tracking resumes.
            if (ad_tab.tabCount > 1) {
                mScroll = true
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    /**
     * Tapping the current tab scrolls back to its floor again.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        clickTab(tab!!)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        clickTab(tab!!)
    }

    private fun scroll(scrollY: Int) {
        ad_scroll.smoothScrollTo(0, scrollY)
    }

    private fun clickTab(tab: TabLayout.Tab) {
        selectTabColor()
        mScroll = false
        mScrollPosition = mTabDataMap[tab.position]!!.top
        // Clamps the target to the furthest reachable offset, so the resume check can actually see
        // scrollY equal mScrollPosition. With content 3000 and viewport 1000, a floor at 2500 is
        // clamped to 2000.
        val maxScroll = maxOf(0, ad_scroll.getChildAt(0).height - (ad_scroll.height - ad_scroll.paddingTop - ad_scroll.paddingBottom))
        mScrollPosition = minOf(mScrollPosition, maxScroll)
        scroll(mScrollPosition)
    }

    private fun scrollWithTab(position: Int) {
        // Applies the highlight colors every time, but changes the selection only when a different
        // tab is involved.
        selectTabColor()
        val tab = ad_tab.getTabAt(position)!!
        if (!tab.isSelected) {
            // Move the indicator and selection through TabLayout internals so no tab-selected callback fires
            invokeMethod(ad_tab, "animateToTab", arrayOf(Int::class.java), arrayOf(position))
            invokeMethod(ad_tab, "setSelectedTabView", arrayOf(Int::class.java), arrayOf(position))
            setFieldValue(ad_tab, "selectedTab", ad_tab.getTabAt(position)!!)
        }
    }

    internal fun selectTabColor() {
        // The flag makes repeated calls cheap; server colors are used only when both are set,
        // otherwise the resource defaults.
        if (!mTabIsSelected) {
            mTabIsSelected = true
            if(mTabSelectedTextColor.isNotEmpty() && mTabDefaultTextColor.isNotEmpty()) {
                ad_tab.setTabTextColors(Color.parseColor(mTabDefaultTextColor), Color.parseColor(mTabSelectedTextColor))
                ad_tab.setSelectedTabIndicatorColor(Color.parseColor(mTabSelectedTextColor))
            } else {
                ad_tab.setTabTextColors(resources.getColor(R.color.tv_text_3), resources.getColor(R.color.colorRed))
                ad_tab.setSelectedTabIndicatorColor(resources.getColor(R.color.colorRed))
            }
        }
    }

    private fun unselectedTabColor() {
        if (mTabIsSelected) {
            mTabIsSelected = false
            initUnselectedTabColor()
        }
    }

    /**
     * Both states get the same color and the indicator turns white, so no tab looks selected. This
     * does not touch mTabIsSelected; loadData calls it right after reset has cleared that flag.
     */
    internal fun initUnselectedTabColor() {
        if(mTabDefaultTextColor.isNotEmpty()) {
            ad_tab.setTabTextColors(Color.parseColor(mTabDefaultTextColor), Color.parseColor(mTabDefaultTextColor))
        } else {
            ad_tab.setTabTextColors(resources.getColor(R.color.tv_text_3), resources.getColor(R.color.tv_text_3))
        }
        ad_tab.setSelectedTabIndicatorColor(resources.getColor(com.velvevo.oss.R.color.pub_white))
    }
}

/**
 * Opens the page with the material id under the key that onCreate reads.
 */
fun gotoADDetail2Activity(context: Context, materialId: String) {
    var bundle = Bundle()
    bundle.putString("BUNDLE_EVENT_ID", materialId)
    jumpNewPage(context, ADDetail2Activity::class.java, bundle)
}
