/*
 * Shows an ad material's detail page as one grid list: an optional image, featured products, a
 * rotating hot-products block, and products grouped by category under tabs. gotoADDetailActivity
 * passes the material id that onCreate reads, and AdPresenter loads the detail. getAdDetailSuccess
 * then rebuilds mData and the index maps that link tabs, rows and product keys. A Handler ticks
 * every second to update the countdown header and reshuffle hot products through randomPro, and
 * stopHandler must run before mData is rebuilt and on destroy. Tab clicks and scrolling stay in
 * step through mTabDataMap, mDataTabMap and mCanScroll, and receive updates cart quantities in
 * place.
 */
package com.erp.ccb.activity.home

import android.content.Context
import android.os.Bundle

import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.gotoDirectProDetail2Activity
import com.erp.ccb.activity.gotoProduct2Activity
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.collection.SimpleArrayMap
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvevo.erp.ccb.AdDetailBean
import com.velvevo.erp.ccb.AdPresenter
import com.velvevo.erp.ccb.AdView
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.CartView
import com.velvevo.pub.util.dip2px
import com.erp.ccb.base.BaseActivity
import com.google.android.material.tabs.TabLayout
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_ad_detail.*
import java.util.Random

/**
 * onCreate reads the "BUNDLE_EVENT_ID" extra with !!, so the activity must be started with that
 * extra set, as this does.
 */
fun gotoADDetailActivity(context: Context, materialId: String) {
    var bundle = Bundle()
    bundle.putString("BUNDLE_EVENT_ID", materialId)
    jumpNewPage(context, ADDetailActivity::class.java, bundle)
}

/**
 * View type ids; CONTENT_1, _2 and _3 put one, two or three products on each row of the six-span
 * grid.
 */
internal const val SECTION_ITEM_AD_DETAIL_CONTENT_1 = 5
internal const val SECTION_ITEM_AD_DETAIL_CONTENT_2 = 6
internal const val SECTION_ITEM_AD_DETAIL_CONTENT_3 = 7
internal const val SECTION_ITEM_AD_DETAIL_IMG = 0
internal const val SECTION_ITEM_AD_DETAIL_MAIN = 1
internal const val SECTION_ITEM_AD_DETAIL_HOT_HEAD = 2
internal const val SECTION_ITEM_AD_DETAIL_HOT_CONTENT = 3
internal const val SECTION_ITEM_AD_DETAIL_HEAD = 4

/**
 * serviceType "2" opens by product id alone; any other value also passes supplier id, plus
 * "service" when isService is "1".
 */
fun gotoProductDetail(context: Context, pro: ProductBean) {
    if (pro.serviceType == "2") {
        gotoProduct2Activity(context, pro.productId)
    } else {
        gotoDirectProDetail2Activity(context, pro.productId, pro.supplierId, if (pro.isService == "1") "service" else "")
    }
}

class ADDetailActivity : BaseActivity(), AdView, CartView {

    private val adPresenter = AdPresenter()

    internal val cartPresenter = CartPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad_detail)
        toolbarStyle(0, "")
        mMaterialId = intent.getStringExtra("BUNDLE_EVENT_ID")!!
        adPresenter.attachView(this)
        cartPresenter.attachView(this)
        initView()
        loadData()
        // Each what == 0 tick lowers the countdown. On reaching 0 it resets to 10 and swaps the
        // hot batch, then rewrites the header and reschedules itself a second later. E.g. 10
        // becomes 9 after one second; the tenth tick hits 0, shows 10 and a new batch.
        mHandler = @SuppressLint("HandlerLeak")
        object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 0) {
                    // stopHandler clears mHandlerWork, so a tick that is already queued ends the
                    // loop here instead of rescheduling.
                    if (!mHandlerWork) {
                        return
                    }
                    if (isFinishing) {
                        return
                    }
                    --mHotCountdown
                    if (mHotCountdown == 0) {
                        mHotCountdown = 10
                        mHotContentEntity.data = randomPro()
                        ad_recycler.notifyItemChanged(mHotContentIndex)
                    }
                    mHotHeadEntity.str = "${mHotCountdown}S后换一批"
                    ad_recycler.notifyItemChanged(mHotHeadIndex)
                    mHandler.sendEmptyMessageDelayed(0, 1000)
                }
            }
        }
    }

    private fun loadData(isShowDialog: Boolean = true) {
        adPresenter.getAdDetail("http://appapi.shop.example/product/material", isShowDialog, mMaterialId)
    }

    private fun initView() {
        ad_tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
                clickTab(p0!!)
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                clickTab(p0!!)
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }
        })
        // With clipToPadding off, the bottom padding adds space after the last row without cutting
        // off rows as they scroll past.
        ad_recycler.recyclerView.setPadding(0, 0, 0, dip2px(10f))

        ad_recycler.recyclerView.setClipToPadding(false)
        val adapter = ADRecyclerAdapter(this, mData)
        // CONTENT_2 (type 6) takes 3 of 6 spans, so two fit a row; CONTENT_3 (type 7) takes 2, so
        // three fit; every other type is full width.
        val gridLayoutManager = GridLayoutManager(this, 6)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapter.getItemViewType(position)) {
                    6 -> 3
                    7 -> 2
                    else -> 6
                }
            }
        }
        ad_recycler.recyclerView.layoutManager = gridLayoutManager
        ad_recycler.adapter = adapter
        ad_recycler.isEnabled = true
        ad_recycler.setOnRefreshListener {
            loadData(false)
        }
        ad_recycler.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // clickTab clears mCanScroll before jumping, so the first scroll event of that
                // jump is ignored and cannot override the tab the user chose.
                if (!mCanScroll) {
                    mCanScroll = true
                    return
                }
                val layoutManager = recyclerView.layoutManager as GridLayoutManager
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                // While rows above the first category head are at the top, the tabs are drawn
                // unselected.
                if (mProIndex > firstVisibleItemPosition) {
                    if (mIsSelectTab) {
                        unSelectColor()
                    }
                    return
                }
                if (!mIsSelectTab) {
                    selectColor()
                }
                // mDataTabMap covers heads and product rows, so the tab follows the category of
                // the top row. setScrollPosition moves the indicator rather than selecting a tab,
                // so clickTab is not re-entered.
                if (mDataTabMap.size() > 0 && mDataTabMap.containsKey(firstVisibleItemPosition)) {
                    ad_tab.setScrollPosition(mDataTabMap[firstVisibleItemPosition]!!, 0f, true)
                }
            }
        })
    }

    /**
     * Called for reselect too, so tapping the current tab jumps back to its head, which offset 0
     * places at the top.
     */
    private fun clickTab(p0: TabLayout.Tab) {
        if (!mIsSelectTab) {
            selectColor()
        }
        if (mTabDataMap.size() > 0 && mTabDataMap.containsKey(p0.position)) {
            mCanScroll = false
            val gridLayoutManager = ad_recycler.recyclerView.layoutManager as GridLayoutManager
            gridLayoutManager.scrollToPositionWithOffset(mTabDataMap[p0.position]!!, 0)
        }
    }

    /**
     * Rebuilds all list state. Row order is: the detail image if a URL exists, featured "0"
     * products from every category, the hot header and content, then each category's head (only
     * with several categories) and its products. The tick is stopped first so it cannot notify
     * positions while mData is being rebuilt.
     */
    override fun getAdDetailSuccess(detail: AdDetailBean) {
        super.getAdDetailSuccess(detail)
        stopHandler()
        mData.clear()
        if (detail.materialInfo.name.isNotEmpty()) {
            toolbar_title.text = detail.materialInfo.name
        }
        if (detail.materialInfo.detailUrl.isNotEmpty()) {
            mData.add(ADRecyclerItemEntity(SECTION_ITEM_AD_DETAIL_IMG, data = detail.materialInfo.detailUrl))
        }
        mAllProList.clear()
        // mAllProList is the pool that randomPro draws hot products from.
        detail.categoryProductInfo.forEach {
            mAllProList.addAll(it.data)
            it.data.forEach { proIt ->
                if (proIt.featured == "0") {
                    mData.add(ADRecyclerItemEntity(SECTION_ITEM_AD_DETAIL_MAIN, data = proIt))
                }
            }
        }
        // 热销
        mHotCountdown = 10
        mHotHeadIndex = 0
        mHotContentIndex = 0
        mHotTag.clear()
        // The hot block appears only when there are hot tags and at least as many products as
        // tags. Its two positions are kept for the handler's notifyItemChanged calls.
        if (detail.materialInfo.hotTags.isNotEmpty()) {
            mHotTag.addAll(detail.materialInfo.hotTags)
            val hotPros = randomPro()
            if (hotPros.isNotEmpty()) {
                mHotHeadEntity = ADRecyclerItemEntity(SECTION_ITEM_AD_DETAIL_HOT_HEAD, "${mHotCountdown}s后换一批")
                mData.add(mHotHeadEntity)
                mHotHeadIndex = mData.lastIndex
                mHotContentEntity = ADRecyclerItemEntity(SECTION_ITEM_AD_DETAIL_HOT_CONTENT, data = hotPros)
                mData.add(mHotContentEntity)
                mHotContentIndex = mData.lastIndex
            }
        }
        // 普通商品
        mLineProColumn = detail.materialInfo.lineProductNum
        mProIndex = 0
        mLastIndexList.clear()
        mFirstIndexList.clear()

        mTabDataMap.clear()
        mDataTabMap.clear()
        mMap.clear()
        mPlatformMap.clear()
        ad_tab.removeAllTabs()
        if (detail.categoryProductInfo.size > 1) {
            ad_tab.visibility = View.VISIBLE
        } else {
            ad_tab.visibility = View.GONE
        }
        for (num in 0 until detail.categoryProductInfo.size) {
            val catPro = detail.categoryProductInfo[num]
            if (detail.categoryProductInfo.size > 1) {
                mData.add(ADRecyclerItemEntity(SECTION_ITEM_AD_DETAIL_HEAD, data = catPro.name))
                if (num == 0) {
                    mProIndex = mData.lastIndex
                }
                ad_tab.addTab(ad_tab.newTab().setText(catPro.name), num)
                // Tab index to head position serves clickTab; position to tab index serves the
                // scroll listener.
                mTabDataMap.put(num, mData.lastIndex)
                mDataTabMap.put(mData.lastIndex, num)
            }
            for (pIndex in 0 until catPro.data.size) {
                val bean = catPro.data[pIndex]
                if (mLineProColumn == 3) {
                    mData.add(ADRecyclerItemEntity(SECTION_ITEM_AD_DETAIL_CONTENT_3, data = bean))
                } else {
                    if (mLineProColumn == 1) {
                        mData.add(ADRecyclerItemEntity(SECTION_ITEM_AD_DETAIL_CONTENT_1, data = bean))
                    }
                    if (mLineProColumn == 2) {
                        mData.add(ADRecyclerItemEntity(SECTION_ITEM_AD_DETAIL_CONTENT_2, data = bean))
                    }
                    // Not done for three per row. Otherwise the row is keyed for receive by
                    // product id when serviceType is "2", and by product id followed by supplier
                    // id for any other value.
                    if (bean.serviceType == "2") {
                        mMap.put(bean.productId, mData.lastIndex)
                    } else {
                        mPlatformMap.put(bean.productId + bean.supplierId, mData.lastIndex)
                    }
                }
                mDataTabMap.put(mData.lastIndex, num)

                // pIndex restarts in each category, so row edges are counted from the start of
                // each category.
                addIndexList(mData.lastIndex, pIndex)
            }
        }
        // When rows come before the first head, the tabs start unselected until the user scrolls
        // down to the products.
        if (mProIndex != 0) {
            unSelectColor()
        }

        // Replacing the decoration rather than adding another keeps offsets from being applied
        // twice after a refresh.
        if (ad_recycler.recyclerView.itemDecorationCount == 1) {
            ad_recycler.recyclerView.removeItemDecorationAt(0)
        }
        ad_recycler.recyclerView.addItemDecoration(ADDetailDecoration(mLastIndexList, mFirstIndexList))

        ad_recycler.notifyDataSetChanged()
        // Starts the tick only if it isn't already running and a hot header entity exists.
        if (!mHandlerWork && this::mHotHeadEntity.isInitialized){
            mHandlerWork = true
            mHandler.sendEmptyMessageDelayed(0, 1000)
        }
    }

    /**
     * Marks left- and right-edge cells for ADDetailDecoration, using a 1-based count within the
     * category. With 2 columns, num 1 is first and num 2 is last; with 3, num 1 is first, num 3 is
     * last and num 2 is neither.
     */
    private fun addIndexList(pos: Int, index: Int) {
        if (mLineProColumn == 1) {
            return
        }
        val num = index + 1
        if (num % mLineProColumn == 0) {
            mLastIndexList.add(pos)
        } else if (num % mLineProColumn == 1) {
            mFirstIndexList.add(pos)
        }
    }

    private var mIsSelectTab = false

    private fun selectColor() {
        mIsSelectTab = true
        ad_tab.setSelectedTabIndicatorColor(resources.getColor(R.color.colorRed))
        ad_tab.setTabTextColors(resources.getColor(R.color.label_text), resources.getColor(R.color.colorRed))
    }

    /**
     * Equal text colours and a pub_white indicator make no tab look chosen.
     */
    private fun unSelectColor() {
        mIsSelectTab = false
        ad_tab.setSelectedTabIndicatorColor(resources.getColor(com.velvevo.oss.R.color.pub_white))
        ad_tab.setTabTextColors(resources.getColor(R.color.label_text), resources.getColor(R.color.label_text))
    }

    /**
     * Picks mHotTag.size distinct products by removing each random pick from the pool, then
     * appends the picks back, so the pool keeps every product with the picks moved to its end. Tag
     * i is paired with pick i. E.g. 5 products and 3 tags give 3 pairs, and the pool still holds
     * 5. Fewer products than tags, or none of either, gives an empty list.
     */
    private fun randomPro(): MutableList<ADHotEntity> {
        val proList = ArrayList<ProductBean>()
        if (mAllProList.isNotEmpty() && mHotTag.isNotEmpty() && mAllProList.size >= mHotTag.size) {
            do {
                val index = Random().nextInt(mAllProList.size)
                proList.add(mAllProList[index])
                mAllProList.removeAt(index)
            } while (proList.size != mHotTag.size)
            mAllProList.addAll(proList)
        }
        val retList = ArrayList<ADHotEntity>()
        for (g_num in proList.indices) {
            retList.add(ADHotEntity(mHotTag[g_num], proList[g_num]))
        }
        return retList
    }

    private var mLineProColumn = 2
    /**
     * Row positions by product id, for serviceType "2" products.
     */
    private val mMap = SimpleArrayMap<String, Int>()
    /**
     * Row positions by product id plus supplier id, for all other products.
     */
    private val mPlatformMap = SimpleArrayMap<String, Int>()
    /**
     * Edge cell positions, held by reference by ADDetailDecoration and refilled on each load.
     */
    private val mLastIndexList = ArrayList<Int>()
    private val mFirstIndexList = ArrayList<Int>()
    private val mTabDataMap = SimpleArrayMap<Int, Int>()
    private val mDataTabMap = SimpleArrayMap<Int, Int>()


    private val mAllProList = ArrayList<ProductBean>()
    /**
     * Adapter items; every saved index in these fields points into this list until the next
     * rebuild.
     */
    private val mData = ArrayList<ADRecyclerItemEntity>()
    private var mProIndex = 0
    private var mCanScroll = true
    private var mHotCountdown = 10
    private var mHotHeadIndex = 0
    private lateinit var mHotHeadEntity: ADRecyclerItemEntity
    private var mHotContentIndex = 0
    private lateinit var mHotContentEntity: ADRecyclerItemEntity
    private val mHotTag = ArrayList<String>()
    private lateinit var mHandler: Handler
    private var mHandlerWork = false

    /**
     * Looks up the row by the first element of list in the map for this type, writes orderQty into
     * its ProductBean and refreshes only that row. An unknown type or key changes nothing.
     */
    override fun receive(
        type: String,
        list: List<String>?,
        orderQty: String,
        index: Int,
        any: Any?
    ) {
        super.receive(type, list, orderQty, index, any)
        when (type) {
            "add_pro_delivery" -> {
                mMap[list?.get(0)]?.let {
                    val ent = mData[it]
                    ((ent.data) as ProductBean).orderQty = orderQty
                    ad_recycler.notifyItemChanged(it)
                }
            }
            "add_pro_direct_send" -> {
                mPlatformMap[list?.get(0)]?.let {
                    val ent = mData[it]
                    ((ent.data) as ProductBean).orderQty = orderQty
                    ad_recycler.notifyItemChanged(it)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopHandler()
    }

    private fun stopHandler() {
        mHandlerWork = false
        mHandler.removeMessages(0)
    }

    private lateinit var mMaterialId: String
}
