/*
 * Stacks a RecyclerView, an empty-data image and text, a network-failure view and a round
 * back-to-top button in one FrameLayout inside a SwipeRefreshLayout. A page hands it an adapter,
 * either bare or wrapped in a LoadMoreWrapper, and then calls this view's notify methods instead
 * of the adapter's. Each one forwards to the inner adapter, which the wrapper observes, and most
 * then set the footer state and call changeState, which stops the spinner and switches between
 * list, empty and failure views. The adapter property holds the inner adapter in both cases, so
 * item counts read here never include the footer.
 */
package com.velvevo.application.base.view.recycler

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvevo.application.base.view.VelveVoNetworkFail
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper

/**
 * description: 封装的列表控件：下拉刷新（isEnabled打开，默认关闭）、分页加载更多、空数据图、网络失败页和返回顶部按钮。
 * 列表数据变化后调用本控件的notify方法，由它收起刷新并切换空数据/失败状态。
 */
class VelveVoRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        SwipeRefreshLayout(context, attrs) {

    @JvmField
    val recyclerView: RecyclerView = RecyclerView(context)

    @JvmField
    val networkFail: VelveVoNetworkFail = VelveVoNetworkFail(context)

    /**
     * 空数据时显示的图片，页面按需设置图片
     */
    val emptyView: ImageView = ImageView(context)

    /**
     * 空数据时显示的文字（为空时不显示），页面按需设置
     */
    val emptyText: TextView = TextView(context)

    private val returnTop: TextView = TextView(context)

    /**
     * Set only by the listener form of setAdapter; while it is null, load-state calls change
     * nothing.
     */
    private var loadMoreWrapper: LoadMoreWrapper? = null

    @ColorRes
    private var loadMoreBg = -1

    /**
     * 是否在列表滑过两屏后显示返回顶部按钮
     */
    var isShowReturnTop = true
        set(value) {
            field = value
            // Turning it back on shows nothing until the next scroll event measures the distance
            // again.
            if (!value) returnTop.visibility = View.GONE
        }

    /**
     * The list's own adapter. Setting it shows the list without load-more; setAdapter adds load-more.
     */
    var adapter: RecyclerView.Adapter<*>? = null
        set(value) {
            field = value
            // Any earlier wrapper is dropped here, so the listener form of setAdapter must assign
            // its wrapper after this setter has run.
            loadMoreWrapper = null
            recyclerView.adapter = value
        }

    init {
        val content = FrameLayout(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        content.addView(recyclerView, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        emptyView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        emptyView.visibility = View.GONE
        content.addView(emptyView, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        emptyText.visibility = View.GONE
        content.addView(emptyText, FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))

        networkFail.visibility = View.GONE
        content.addView(networkFail, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        returnTop.text = "↑"
        returnTop.gravity = Gravity.CENTER
        returnTop.setTextColor(Color.WHITE)
        returnTop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        val circle = GradientDrawable()
        circle.shape = GradientDrawable.OVAL
        circle.setColor(Color.parseColor("#99000000"))
        returnTop.background = circle
        returnTop.visibility = View.GONE
        val returnTopParams = FrameLayout.LayoutParams(dp(40f), dp(40f), Gravity.END or Gravity.BOTTOM)
        returnTopParams.setMargins(0, 0, dp(16f), dp(24f))
        content.addView(returnTop, returnTopParams)
        // A tap goes through resetRTCondition, which jumps to position 0 without animation and
        // hides the button.
        returnTop.setOnClickListener { resetRTCondition() }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (isShowReturnTop) {
                    // Shown once the list has scrolled more than twice its own height, e.g. for a
                    // 1000px tall list from offset 2001px on; scrolling back under that hides it
                    // again.
                    val farDown = recyclerView.computeVerticalScrollOffset() > recyclerView.height * 2
                    returnTop.visibility = if (farDown) View.VISIBLE else View.GONE
                }
            }
        })

        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Pull-to-refresh is off until a page turns it on (isEnabled = true, or setAdapter with refresh).
        isEnabled = false
    }

    fun getRecyclerView(): RecyclerView = recyclerView

    fun getNetworkFail(): VelveVoNetworkFail = networkFail

    /**
     * The list scrolls itself, so a pull only refreshes when it is already at its top.
     */
    override fun canChildScrollUp(): Boolean = recyclerView.canScrollVertically(-1)

    /**
     * 设置adapter；有onLoadMoreListener时列表滑到底部加载下一页
     */
    fun setAdapter(adapter: RecyclerView.Adapter<*>, onLoadMoreListener: LoadMoreWrapper.OnLoadMoreListener? = null) {
        if (onLoadMoreListener == null) {
            this.adapter = adapter
            return
        }
        // The wrapper takes loadMoreBg when it is built, so a colour set earlier through
        // changeLoadMoreViewBg or the long setAdapter carries over.
        val wrapper = LoadMoreWrapper(adapter)
        wrapper.onLoadMoreListener = onLoadMoreListener
        wrapper.footerBgColorRes = loadMoreBg
        // The adapter setter first installs the bare adapter and clears loadMoreWrapper; only then
        // does the wrapper take its place on the RecyclerView.
        this.adapter = adapter
        loadMoreWrapper = wrapper
        recyclerView.adapter = wrapper
    }

    /**
     * @param refresh      是否打开下拉刷新
     * @param loadMoreBg   加载更多尾项的背景色，-1为透明
     * @param loadMoreMsg  没有更多数据时的提示
     */
    fun setAdapter(adapter: RecyclerView.Adapter<*>, refresh: Boolean, @ColorRes loadMoreBg: Int, loadMoreMsg: String,
                   onLoadMoreListener: LoadMoreWrapper.OnLoadMoreListener) {
        isEnabled = refresh
        // -1 keeps the colour set before rather than resetting the footer to transparent.
        if (loadMoreBg != -1) this.loadMoreBg = loadMoreBg
        setAdapter(adapter, onLoadMoreListener)
        loadMoreWrapper?.noMoreMsg = loadMoreMsg
    }

    /**
     * 加载更多尾项的背景色
     */
    /**
     * The footer shows both the loading and the "no more" state, so they share one background.
     */
    fun changeLoadCompletedViewBg(@ColorRes colorRes: Int) = changeLoadMoreViewBg(colorRes)

    fun changeLoadMoreViewBg(@ColorRes colorRes: Int) {
        loadMoreBg = colorRes
        loadMoreWrapper?.let {
            it.footerBgColorRes = colorRes
            // Rebinds every row, not just the footer, so the new colour also reaches a footer
            // already on screen.
            it.notifyDataSetChanged()
        }
    }

    /**
     * 列表数据整体变化后调用（不分页的列表）
     */
    fun notifyDataSetChanged() {
        adapter?.notifyDataSetChanged()
        changeState()
    }

    /**
     * 第一页数据加载完成后调用：pageIndex小于totalPage时滑到底部加载下一页，否则显示没有更多
     */
    fun notifyDataSetChanged(totalPage: Int, pageIndex: Int) {
        adapter?.notifyDataSetChanged()
        changeLoadState(totalPage, pageIndex)
        changeState()
    }

    /**
     * 后续页数据追加到列表末尾后调用
     */
    fun notifyItemRangeInserted(totalPage: Int, pageIndex: Int, positionStart: Int, itemCount: Int) {
        adapter?.notifyItemRangeInserted(positionStart, itemCount)
        changeLoadState(totalPage, pageIndex)
        changeState()
    }

    private fun changeLoadState(totalPage: Int, pageIndex: Int) {
        // Example: with totalPage 3, pageIndex 1 or 2 keeps the footer loading, so reaching it
        // asks for the next page; pageIndex 3 or more shows the no-more text. Setting the state
        // also clears the wrapper's requested flag.
        loadMoreWrapper?.setLoadState(if (pageIndex < totalPage) LoadMoreWrapper.STATE_LOADING else LoadMoreWrapper.STATE_NO_MORE)
    }

    fun notifyItemChanged(position: Int) {
        // Only rebinds the row; the item count is unchanged, so the empty and failure views stay
        // as they are.
        adapter?.notifyItemChanged(position)
    }

    fun notifyItemInserted(position: Int) {
        adapter?.notifyItemInserted(position)
        changeState()
    }

    fun notifyItemRemoved(position: Int) {
        adapter?.notifyItemRemoved(position)
        changeState()
    }

    /**
     * 只重绘列表项，不改变刷新、加载更多和空数据状态
     */
    fun updateData() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * 数据加载失败：isClickOther为true（重新查询失败）或列表为空时显示网络失败页；
     * 否则列表保留已有数据，分页列表的加载更多尾项显示点击重试
     */
    fun failure(isClickOther: Boolean) {
        isRefreshing = false
        // Counts only the inner adapter's items, and no adapter counts as 0. A non-empty list
        // keeps its rows and, when paged, turns the footer into tap-to-retry; without a wrapper
        // only the spinner stops.
        if (isClickOther || (adapter?.itemCount ?: 0) == 0) {
            emptyView.visibility = View.GONE
            emptyText.visibility = View.GONE
            networkFail.visibility = View.VISIBLE
        } else {
            loadMoreWrapper?.setLoadState(LoadMoreWrapper.STATE_FAIL)
        }
    }

    /**
     * 按当前数据收起刷新，隐藏网络失败页，没有数据时显示空数据图
     */
    fun changeState() {
        isRefreshing = false
        networkFail.visibility = View.GONE
        emptyView.visibility = if ((adapter?.itemCount ?: 0) == 0) View.VISIBLE else View.GONE
        // Follows the empty image, so it stays hidden while the list has items even when text is
        // set.
        emptyText.visibility = if (emptyView.visibility == View.VISIBLE && emptyText.text.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * 回到列表顶部并隐藏返回顶部按钮（列表换了一批新数据时调用）
     */
    fun resetRTCondition() {
        returnTop.visibility = View.GONE
        recyclerView.scrollToPosition(0)
    }

    /**
     * Converts dp to whole pixels by truncation: at density 2.625, 40dp gives 105px and 1dp gives
     * 2px.
     */
    private fun dp(value: Float): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics).toInt()
}
