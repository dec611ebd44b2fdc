/*
 * Drives the home screen. It builds a decorated header from materials that the presenter loads
 * either from the network or from a cached text file, and themes the title row with colors
 * delivered alongside. It then fetches the promotion and hot product lists to fill a three-page
 * pager. As the app bar collapses and expands, the screen switches between a title row and a
 * pinned tab bar, and changeHomeTabTitle keeps the two styled alike. Pull-to-refresh and a store
 * change both rerun the same load path.
 */
package com.erp.ccb.fragment

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvevo.erp.ccb.HomeProductPresenter
import com.velvevo.erp.ccb.HomeProductView
import com.velvevo.erp.ccb.MaterialBean
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.dip2px
import com.velvevo.pub.util.getStatusHeight
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.showToast
import com.erp.ccb.activity.home.SearchActivity
import com.erp.ccb.activity.home.ServiceConnectActivity
import com.erp.ccb.activity.msg.MsgActivity
import com.erp.ccb.helper.checkNotificationPermission
import com.erp.ccb.util.checkTimeIsUp
import com.erp.ccb.util.parseComponent
import com.erp.ccb.util.readTxtFile
import com.erp.ccb.view.OnPreInterceptTouchEventDelegate
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.fragment_main_home2.*
import kotlinx.android.synthetic.main.fragment_main_home2.view.*
import org.json.JSONObject
import kotlin.math.abs

const val BUNDLE_EVENT_WEB_VIEW_URL = "BUNDLE_EVENT_WEB_VIEW_URL"
const val FILE_MATERIALS_NAME = "materials.txt"
const val SP_HOME_UPDATE_TIME = "materialModifyTime"

class Home2Fragment : VelveVoFragment(), HomeProductView, View.OnClickListener,
    AppBarLayout.OnOffsetChangedListener {
    /**
     * Assigned in onActivityCreated from the app bar's layout params; it is lateinit, so reading
     * it earlier throws.
     */
    lateinit var behavior: AppBarLayout.Behavior
    /**
     * Set to true at the start of onActivityCreated, once the synthetic view references can be
     * used.
     */
    var isInitViewCompleted = false
    /**
     * Built only when a load sends both subtitle gradient colors. changeHomeTabTitle checks
     * isInitialized and falls back to a drawable resource when it is absent.
     */
    private lateinit var mSubTitleBackground: GradientDrawable
    val mHomeProductPresenter = HomeProductPresenter()
    /**
     * Color strings from the last successful load, where empty means use resource colors. Each
     * title or subtitle pair is applied only when both of its strings are non-empty.
     */
    private var mTitleFontColor = ""
    private var mTitleFontNoColor = ""
    private var mSubTitleFontColor = ""
    private var mSubTitleFontNoColor = ""
    /**
     * True while the title row is shown. onOffsetChanged flips it only when the collapsed state
     * changes, so visibility is not reset on every scroll pixel.
     */
    private var mHomeSubTitleVisibility = true
    /**
     * Rebuilt by each loadProduct as promotion items followed by hot items. The same list
     * instances are handed to the pager adapter.
     */
    val allProList = arrayListOf<ProductBean>()
    val proList = arrayListOf<ProductBean>()
    val hotList = arrayListOf<ProductBean>()
    /**
     * Passed to the pager adapter only when that adapter is first created. loadProduct may replace
     * the list before that happens, which changes the third title.
     */
    var titleList = arrayListOf("全部", "促销商品", "热卖推荐")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_main_home2, null)
        // On Lollipop and later the toolbar grows by the status bar height and is padded down by
        // the same amount, so its 45dp content sits below the status bar. For example, a 72px
        // status bar with 45dp = 135px on a 3x screen gives a height of 207px.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val toolbar = view.home_toolbar
            val params = toolbar.layoutParams as ConstraintLayout.LayoutParams
            params.height = getStatusHeight() + dip2px(45f)
            toolbar.layoutParams = params
            toolbar.setPadding(0, getStatusHeight(), 0, 0)
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isInitViewCompleted = true
        mHomeProductPresenter.attachView(this)
        home_search.setOnClickListener(this)
        msg_img.setOnClickListener(this)
        home_cl_all.setOnClickListener(this)
        home_cl_promotion.setOnClickListener(this)
        home_cl_hot.setOnClickListener(this)
        home_swipe.setColorSchemeResources(R.color.colorRed)
        // Returns true whenever the app bar's top has moved above zero, meaning the header is not
        // fully expanded.
        home_swipe.setOnPreInterceptTouchEventDelegate(object : OnPreInterceptTouchEventDelegate {
            override fun shouldDisallowInterceptTouchEvent(ev: MotionEvent): Boolean {
                return home_appbar.top < 0
            }
        })
        home_swipe.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A refresh reloads without the progress dialog, because the swipe spinner is
                // already showing.
                loadHomeProduct(false)
            }
        })
        home_appbar.addOnOffsetChangedListener(this)
        var params = (home_appbar.layoutParams as CoordinatorLayout.LayoutParams)
        // The cast requires the app bar to use AppBarLayout.Behavior in the layout; any other
        // behavior throws here.
        behavior = params.behavior as AppBarLayout.Behavior
        // Returning true from canDrag lets the user scroll the app bar by dragging the app bar
        // itself.
        behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return true
            }
        })

        home_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Keeps the title row colors in step with a tab chosen by swiping or tapping.
                changeHomeTabTitle(tab!!.position)
            }

        })
        checkNotificationPermission(requireActivity(), true)
        // The first load shows the progress dialog, because isShowDialog defaults to true.
        loadHomeProduct()
    }

    private fun checkScanPermission() {
        activity.checkPermission(arrayOf(Manifest.permission.CAMERA), object : PermissionCallback() {
            override fun onGranted() {
                super.onGranted()
                activity.jumpNewPage(ServiceConnectActivity::class.java)
            }

            override fun onDenied(result: Int) {
                super.onDenied(result)
                showToast("请先到设置中授予应用相机权限")
            }
        })
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // verticalOffset is 0 when the app bar is fully expanded and negative while it collapses.
        // For example, with a container 600px tall, an offset of -600 shows the tabs and -599
        // shows the title row again.
        var verticalOffsetTem = abs(verticalOffset);
        // The pinned tab bar replaces the title row once the header is fully collapsed
        if (verticalOffsetTem == container.height) {
            // These early returns make each branch act only on a change of state, not on every
            // offset callback.
            if (!mHomeSubTitleVisibility) return
            mHomeSubTitleVisibility = !mHomeSubTitleVisibility
            tabVisibilityChange(true)
        } else {
            if (mHomeSubTitleVisibility) return
            mHomeSubTitleVisibility = !mHomeSubTitleVisibility
            tabVisibilityChange(false)
        }
    }

    private fun tabVisibilityChange(show: Boolean) {
        if (show) {
            home_tab.visibility = View.VISIBLE
            home_tab_title.visibility = View.GONE
        } else {
            home_tab.visibility = View.GONE
            home_tab_title.visibility = View.VISIBLE
            // The pager adapter exists only after loadProduct first completes. When the header
            // reopens, every page is scrolled back to the top.
            if (home_view_pager.adapter != null) {
                (home_view_pager.adapter as Home2FragmentPagerAdapter).fragmentList.forEach {
                    it.scrollToTop()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.msg_img -> {
                activity.jumpNewPage(MsgActivity::class.java)
            }
            R.id.home_cl_all -> {
                // Calling this directly covers a tap on the tab that is already selected, for
                // which TabLayout fires only onTabReselected and not onTabSelected.
                changeHomeTabTitle(0)
                home_tab.getTabAt(0)?.select()
            }
            R.id.home_cl_promotion -> {
                changeHomeTabTitle(1)
                home_tab.getTabAt(1)?.select()
            }
            R.id.home_cl_hot -> {
                changeHomeTabTitle(2)
                home_tab.getTabAt(2)?.select()
            }
            R.id.home_search -> {
                activity.jumpNewPage(SearchActivity::class.java)
            }
        }
    }

    /**
     * Restyles the title row for the selected index in three layers: title text, subtitle text and
     * subtitle background. Each layer first gives all three cells the unselected style and then
     * highlights only index, so an index outside 0..2 leaves every cell unselected.
     * Color.parseColor throws IllegalArgumentException on a malformed color string.
     */
    fun changeHomeTabTitle(index: Int) {
        if (mTitleFontColor!!.length > 0 && mTitleFontNoColor!!.length > 0) {
            // The tab bar uses the same selected color as the title row, with a fixed resource
            // color for unselected tabs.
            home_tab.setTabTextColors(resources.getColor(R.color.tv_text_3), Color.parseColor(mTitleFontColor));
            home_tab.setSelectedTabIndicatorColor(Color.parseColor(mTitleFontColor))
            home_tv_all.setTextColor(Color.parseColor(mTitleFontNoColor));
            home_tv_promotion.setTextColor(Color.parseColor(mTitleFontNoColor));
            home_tv_hot.setTextColor(Color.parseColor(mTitleFontNoColor));
            when (index) {
                0 -> home_tv_all.setTextColor(Color.parseColor(mTitleFontColor));
                1 -> home_tv_promotion.setTextColor(Color.parseColor(mTitleFontColor));
                2 -> home_tv_hot.setTextColor(Color.parseColor(mTitleFontColor));
            }
        } else {
            home_tv_all.setTextColor(resources.getColor(R.color.tv_text_3));
            home_tv_promotion.setTextColor(resources.getColor(R.color.tv_text_3));
            home_tv_hot.setTextColor(resources.getColor(R.color.tv_text_3));
            when (index) {
                0 -> home_tv_all.setTextColor(resources.getColor(R.color.colorRed));
                1 -> home_tv_promotion.setTextColor(resources.getColor(R.color.colorRed));
                2 -> home_tv_hot.setTextColor(resources.getColor(R.color.colorRed));
            }
        }
        if (mSubTitleFontColor!!.length > 0 && mSubTitleFontNoColor!!.length > 0) {
            home_tv_all_des.setTextColor(Color.parseColor(mSubTitleFontNoColor));
            home_tv_promotion_des.setTextColor(Color.parseColor(mSubTitleFontNoColor));
            home_tv_hot_des.setTextColor(Color.parseColor(mSubTitleFontNoColor));
            when (index) {
                0 -> home_tv_all_des.setTextColor(Color.parseColor(mSubTitleFontColor));
                1 -> home_tv_promotion_des.setTextColor(Color.parseColor(mSubTitleFontColor));
                2 -> home_tv_hot_des.setTextColor(Color.parseColor(mSubTitleFontColor));
            }
        } else {
            home_tv_all_des.setTextColor(resources.getColor(R.color.tv_text_9));
            home_tv_promotion_des.setTextColor(resources.getColor(R.color.tv_text_9));
            home_tv_hot_des.setTextColor(resources.getColor(R.color.tv_text_9));
            when (index) {
                0 -> home_tv_all_des.setTextColor(resources.getColor(R.color.white));
                1 -> home_tv_promotion_des.setTextColor(resources.getColor(R.color.white));
                2 -> home_tv_hot_des.setTextColor(resources.getColor(R.color.white));
            }
        }
        // All three backgrounds are cleared first, so only the selected cell keeps the highlight
        // background.
        home_tv_all_des.setBackgroundResource(R.color.transparent)
        home_tv_promotion_des.setBackgroundResource(R.color.transparent)
        home_tv_hot_des.setBackgroundResource(R.color.transparent)
        // The gradient built from server colors is used when it exists; otherwise the bundled
        // gradient drawable is used.
        if (this::mSubTitleBackground.isInitialized) {
            when (index) {
                0 -> home_tv_all_des.setBackgroundDrawable(mSubTitleBackground)
                1 -> home_tv_promotion_des.setBackgroundDrawable(mSubTitleBackground)
                2 -> home_tv_hot_des.setBackgroundDrawable(mSubTitleBackground)
            }
        } else {
            when (index) {
                0 -> home_tv_all_des.setBackgroundResource(R.drawable.shape_corners8_gradient_ff7abd_fa4943)
                1 -> home_tv_promotion_des.setBackgroundResource(R.drawable.shape_corners8_gradient_ff7abd_fa4943)
                2 -> home_tv_hot_des.setBackgroundResource(R.drawable.shape_corners8_gradient_ff7abd_fa4943)
            }
        }
    }

    /**
     * Asks the presenter whether newer materials exist. If they do, or if the cached file is
     * missing or empty, it fetches from the network; otherwise it parses the cache locally.
     * Malformed cached content makes JSONObject throw JSONException.
     */
    fun loadHomeProduct(isShowDialog: Boolean = true) {
        mHomeProductPresenter.checkUpdateTime(isShowDialog) { hasNew ->
            if (hasNew) {
                mHomeProductPresenter.homeProduct("http://appapi.shop.example/home/product/", isShowDialog)
            } else {
                var mainProduct = readTxtFile("materials.txt")
                if (!mainProduct.isNullOrEmpty()) {
                    mHomeProductPresenter.parseMaterials(JSONObject(mainProduct!!))
                } else {
                    mHomeProductPresenter.homeProduct("http://appapi.shop.example/home/product/", isShowDialog)
                }
            }
        }
    }

    override fun homeProductSuccess(
        materialsList: List<MaterialBean>?,
        bgStr: String,
        titleFontColor: String,
        titleFontNoColor: String,
        subTitleFontColor: String,
        subTitleFontNoColor: String,
        subTitleLeftBgColor: String,
        subTitleRightBgColor: String,
        gapColor: String,
    ) {
        // An empty bgStr keeps the default background. A value starting with http is loaded as an
        // image over the default color. Any other value is parsed as a color; for example
        // "#FFEEDD" sets that color and hides the image.
        if (bgStr.length > 0) {
            if (bgStr.startsWith("http")) {
                home_layout.setBackgroundResource(R.color.activity_background)
                PUBLIC_IMAGE_LOADER.showImage(requireActivity(), home_bg, bgStr)
                home_bg.visibility = View.VISIBLE
            } else {
                home_layout.setBackgroundColor(Color.parseColor(bgStr))
                home_bg.visibility = View.GONE
            }
        } else {
            home_layout.setBackgroundResource(R.color.activity_background)
            home_bg.visibility = View.GONE
        }
        // The old components are removed first, so a refresh replaces the header instead of adding
        // to it.
        container.removeAllViews()
        parseComponent(materialsList, container, true)
        mTitleFontColor = titleFontColor
        mTitleFontNoColor = titleFontNoColor
        mSubTitleFontColor = subTitleFontColor
        mSubTitleFontNoColor = subTitleFontNoColor
        if (subTitleLeftBgColor.length > 0 && subTitleRightBgColor.length > 0) {
            mSubTitleBackground = GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(Color.parseColor(subTitleLeftBgColor),
                    Color.parseColor(subTitleRightBgColor)))
            // The 8dp corner size is converted to pixels, because cornerRadius takes pixels.
            mSubTitleBackground.cornerRadius = dip2px(8f).toFloat()
        }

        // An empty gapColor leaves the two separator lines with their layout color.
        if (gapColor.length > 0) {
            home_tab_title_line_1.setBackgroundColor(Color.parseColor(gapColor))
            home_tab_title_line_2.setBackgroundColor(Color.parseColor(gapColor))
        }
        // The product lists load after the colors above are stored, so the changeHomeTabTitle
        // calls inside loadProduct use the new colors.
        loadProduct()
        // Stops the pull-to-refresh spinner; on the first load it is not refreshing, so nothing
        // changes.
        if (home_swipe.isRefreshing) {
            home_swipe.isRefreshing = false
        }
    }

    /**
     * A failure only stops the spinner, and the previous header and lists stay on screen.
     */
    override fun homeProductFail() {
        if (home_swipe.isRefreshing) {
            home_swipe.isRefreshing = false
        }
    }

    private fun loadProduct() {
        // When checkTimeIsUp is false, the labels and titleList switch to the alternate wording.
        // The new titleList reaches the pager only if the adapter has not been built yet.
        if (!checkTimeIsUp()) {
            titleList = arrayListOf("全部", "促销商品", "热卖商品")
            home_tv_all_des.text = "为你精选"
            home_tv_hot.text = "热卖商品"
            home_tv_hot_des.text = "热度好物商品"
        } else {
            home_tv_all_des.text = "为你推荐"
            home_tv_hot.text = "热卖推荐"
            home_tv_hot_des.text = "热度好物推荐"
        }
        // Clearing in place keeps the list instances that the adapter already holds, and
        // refreshData later receives those same instances.
        allProList.clear()
        proList.clear()
        hotList.clear()
        // The hot request starts only inside the promotion callback, so allProList always holds
        // promotion items before hot items.
        mHomeProductPresenter.getPromotionProduct { list ->
            if (!list.list.isNullOrEmpty()) {
                proList.addAll(list.list)
                proList.forEach {
                    // Each promotion item is tagged with promotionId "1", and hot items below get
                    // hotProductId "1", marking which list each came from.
                    it.promotionId = "1"
                }
                allProList.addAll(proList)
            }
            mHomeProductPresenter.getHotProduct { list ->
                if (!list.list.isNullOrEmpty()) {
                    hotList.addAll(list.list)
                    hotList.forEach {
                        it.hotProductId = "1"
                    }
                    allProList.addAll(hotList)
                }
                // The first completion builds the adapter, links the tabs and selects page 0.
                // Later completions refresh the data and reapply colors for the selected tab.
                if (home_view_pager.adapter == null) {
                    var home2FragmentPagerAdapter = Home2FragmentPagerAdapter(childFragmentManager, titleList);
                    home2FragmentPagerAdapter.initData(allProList, proList, hotList)
                    home_view_pager.adapter = home2FragmentPagerAdapter
                    home_tab.setupWithViewPager(home_view_pager)
                    home_tab_title.visibility = View.VISIBLE
                    changeHomeTabTitle(0)
                    home_view_pager.currentItem = 0
                } else {
                    (home_view_pager.adapter as Home2FragmentPagerAdapter).refreshData(allProList, proList, hotList)
                    // Finds the selected tab among the three; if none reports being selected, the
                    // colors stay as they were.
                    if (home_tab.getTabAt(0)!!.isSelected) {
                        changeHomeTabTitle(0)
                    } else if (home_tab.getTabAt(1)!!.isSelected) {
                        changeHomeTabTitle(1)
                    } else if (home_tab.getTabAt(2)!!.isSelected) {
                        changeHomeTabTitle(2)
                    }
                }
            }
        }
    }

    fun changeMsgCount(count: Int) {
        // A count of zero or less hides the badge, and counts above 99 show as "99+". For example,
        // 150 gives "99+" and 7 gives "7".
        if (count > 0) {
            tv_unread_num.visibility = View.VISIBLE
            if (count > 99) {
                tv_unread_num.setText("99+")
            } else {
                tv_unread_num.setText(count.toString())
            }
        } else {
            tv_unread_num.visibility = View.GONE
        }
    }

    override fun receive(type: String, proIdList: List<String>?, orderQty: String, index: Int, any: Any?) {
        // Only "change_store" is handled, and it reloads with the dialog shown; every other type
        // is ignored.
        when (type) {
            "change_store" -> {
                loadHomeProduct()
            }
        }
    }

    override fun onDestroyView() {
        // Detaching the listener before the view goes away stops offset callbacks from reaching
        // views that are being destroyed.
        home_appbar.removeOnOffsetChangedListener(this)
        super.onDestroyView()
    }
}
