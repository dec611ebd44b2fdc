/*
 * Runs a product keyword search screen that shows a chip list of past searches until a keyword is
 * submitted, then swaps to a paged result list with a sort popup and a filter drawer. Submitting
 * through Enter, the button or a chip goes through search(), which stores each word of the keyword
 * via SHistoryPresenter and calls loadProList; the presenter reports back through the SHistoryView
 * callbacks that rebuild search_flex. The proSearch callback swaps the history group for the
 * result group, unlocks the drawer and, after a new keyword, refills the drawer options from the
 * response. disableSearch() returns to the history view.
 */
package com.erp.ccb.activity.home

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.velvevo.application.base.view.popup.VelveVoPopupWindow
import com.velvevo.application.base.view.popup.PopupWindowClick
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.closeKeyboard
import com.velvevo.pub.util.dip2px
import com.velvevo.pub.util.getStatusHeight
import com.velvevo.pub.util.openKeyboard
import com.erp.ccb.base.BaseProListActivity
import com.erp.ccb.database.SHistoryPresenter
import com.erp.ccb.database.SHistoryTable
import com.erp.ccb.database.SHistoryView
import com.erp.ccb.helper.FilterHelper
import com.erp.ccb.util.initSortPopupWindow
import com.erp.ccb.util.showProduct
import com.google.android.flexbox.FlexboxLayout
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : BaseProListActivity(), SHistoryView {

    // Last submitted trimmed keyword; empty means no search is active, and search() compares
    // against it to skip repeats.
    private var mFilter = ""// 过滤词
    // Set by a new keyword so the next request ignores drawer selections; cleared in the proSearch
    // callback once the drawer holds that response's brands and categories.
    private var mIsFilterChange = false// 过滤条件改变
    // Cap on history chips, used by both reverseAddHistory and addHistorySuccess.
    private val mHistorySize = 50// 最多保存的搜索数量
    private lateinit var mFilterHelper: FilterHelper
    private lateinit var popupWindow: VelveVoPopupWindow
    private val mSHistoryPresenter = SHistoryPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        toolbarStyle(3)

        changeTransparent(true)
        if (Build.VERSION.SDK_INT in 21..22) {
            window.statusBarColor = Color.parseColor("#CCCCCC")
        }
        changeToolbarHeight()

        // Pads the drawer content by the status bar height so it starts below the bar.
        if (Build.VERSION.SDK_INT >= 21) {
            layout_filtrate.setPadding(0, getStatusHeight(), 0, 0)
        }

        // Attached before initData calls loadHistory so the history callbacks reach this activity.
        mSHistoryPresenter.attachView(this)
        initView()
        initData()
    }

    private fun initView() {

        // 弹出键盘
        toolbar_search.postDelayed({
            // Focus and keyboard are requested after a 400 ms delay rather than straight away in
            // initView.
            toolbar_search.editText.isFocusable = true
            toolbar_search.editText.isFocusableInTouchMode = true
            toolbar_search.editText.requestFocus()
            openKeyboard()
        }, 400)

        // 搜索
        toolbar_search.editText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Only the key-down of Enter searches and is consumed; the key-up and every other
                // key return false.
                if (event!!.action == KeyEvent.ACTION_DOWN) {
                    LogUtil_d("EditTextUtil", "OnKeyListener")
                    search()
                    closeKeyboard(this)
                    true
                } else false
            } else {
                false
            }
        }

        search_tv.setOnClickListener {
            // The button label doubles as state: search() sets it to "取消" and disableSearch() sets
            // it back to "搜索".
            if (search_tv.text == "搜索") {
                search()
            } else if (search_tv.text == "取消") {
                disableSearch()
            }
        }
        toolbar_search.setClearListener {
            disableSearch()
        }

        // 监听输入框，改变搜索按钮
        toolbar_search.editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

                // Clearing the box also ends the search and locks the drawer closed, because its
                // options came from the previous result.
                if (TextUtils.isEmpty(toolbar_search.editText.text.toString())) {
                    toolbar_search.imageView.visibility = View.INVISIBLE
                    disableSearch()
                    layout_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                } else {
                    toolbar_search.imageView.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        // 删除全部
        search_delete.setOnClickListener {
            // Storage and chips are both cleared here instead of waiting for a presenter callback.
            mSHistoryPresenter.deleteAll()
            search_flex.removeAllViews()
        }

        // Both sort labels open the same popup; content_bg is hidden again by the popup's dismiss
        // listener.
        tv_sort.setOnClickListener {
            popupWindow.showAsDropDown(it, 0, 0)
            content_bg.visibility = View.VISIBLE
        }
        tv_sort_name.setOnClickListener {
            popupWindow.showAsDropDown(it, 0, 0)
            content_bg.visibility = View.VISIBLE
        }

        // 智能商选
        tv_filtrate.setOnClickListener {
            layout_drawer.openDrawer(GravityCompat.END)
        }

        mFilterHelper = FilterHelper(layout_drawer)
        // Confirming the drawer reloads from the first page; mIsFilterChange is false by then, so
        // the selections are sent.
        mFilterHelper.confirm {
            loadProList(true)
        }

        initRecyclerView(recycler, hasNotData = "没有搜到您想要的商品，换个关键词试试",
                adapter = createAdapter(R.layout.recycler_item_search_result) { holder, bean, _ ->
                    showProduct(holder, bean, cartPresenter, filterStr = mFilter)
                })
    }

    private fun initData() {
        // Stays locked until the first result arrives and the callback unlocks it.
        layout_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // 初始化排序的PopupWindow
        popupWindow = initSortPopupWindow(
                this,
                R.layout.popup_window_recyclerview,
                4,
                object : PopupWindowClick {
                    override fun click(pair: Pair<String, String>, name: String, any: Any?) {
                        // Picking the already shown option does nothing; otherwise the pair's
                        // first part becomes the order condition, its second part the order type,
                        // and the list reloads.
                        if (tv_sort_name.text != name) {
                            tv_sort_name.text = name
                            mProductHelper.orderCondition = pair.first
                            mProductHelper.orderConditionType = pair.second
                            loadProList(true)
                        }
                    }
                },
                PopupWindow.OnDismissListener {
                    content_bg.visibility = View.GONE
                })

        mSHistoryPresenter.loadHistory()
    }

    private fun search() {
        val filter = toolbar_search.editText.text.toString().trim()

        // Empty input or the keyword already active is ignored. For "red  shoe" the split on runs
        // of whitespace stores "red" and "shoe" as two history entries.
        if (filter.isNotEmpty() && mFilter != filter) {
            mFilter = filter
            mIsFilterChange = true
            search_tv.text = "取消"

            mFilter.split("\\s+".toRegex()).forEach { f ->
                mSHistoryPresenter.addHistory(f)
            }
            loadProList(true)
        }
    }

    private fun disableSearch() {
        // setText("") below fires afterTextChanged, which calls this again; mFilter is already
        // empty then, so the nested call does nothing.
        if (mFilter.isNotEmpty()) {
            mFilter = ""
            this@SearchActivity.search_tv.text = "搜索"
            toolbar_search.editText.setText("")

            group_content.visibility = View.GONE
            group_flex.visibility = View.VISIBLE
        }
    }

    private fun setFilterState() {
        // Red text and the selected icon mark that filterState() reports an active drawer filter.
        if (mFilterHelper.filterState()) {
            filtrate_tv.setTextColor(resources.getColor(R.color.colorRed))
            filtrate_iv.setImageResource(R.mipmap.pro_filter_selected)
        } else {
            filtrate_tv.setTextColor(resources.getColor(R.color.tv_text_3))
            filtrate_iv.setImageResource(R.mipmap.pro_filter)
        }
    }

    override fun loadProList(isShowDialog: Boolean, pageIndex: Int) {
        // The page index is sent plus one, so page 0 goes out as 1. After a new keyword the stock
        // flag is "0" and type, category and brand are empty; otherwise the flag is "1" only when
        // a stock choice is selected.
        productPresenter.proSearch(
                "http://api.store.example/elastic/search/",
                pageIndex + 1,
                0,
                mFilter,
                if (mIsFilterChange || mFilterHelper.glStock.selectedAny.isEmpty()) "0" else "1",
                if (mIsFilterChange) "" else mFilterHelper.glType.selectedAny,
                if (mIsFilterChange) "" else mFilterHelper.glCategory.selectedAny,
                if (mIsFilterChange) "" else mFilterHelper.glBrand.selectedAny,
                "",
                mProductHelper.orderCondition,
                mProductHelper.orderConditionType,
                isShowDialog,
                recycler, { list, category, brand ->

            if (group_content.visibility == View.GONE) {
                // The first result of a search swaps the history chips for the result list.
                group_content.visibility = View.VISIBLE
                group_flex.visibility = View.GONE
            }

            // The watermark is shown only when the response has at least one product.
            if (list.list != null && list.list.size > 0) {
                water_mark_cl.visibility = View.VISIBLE
            } else {
                water_mark_cl.visibility = View.GONE
            }
            layout_drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            parseAllProList(list)

            // Drawer options are rebuilt only for a new keyword; later pages and filter confirms
            // keep the user's selections.
            if (mIsFilterChange) {
                mFilterHelper.setData(brand, category)
                mFilterHelper.glType.clearSelectedChildList()
                mIsFilterChange = false
            }
            setFilterState()
        })
    }

    override fun loadHistorySuccess(historyList: ArrayList<SHistoryTable>) {
        reverseAddHistory(historyList)
    }

    override fun addHistorySuccess(history: SHistoryTable) {
        super.addHistorySuccess(history)
        // At the cap the last chip is dropped before the new one goes in at index 0; with 50
        // chips, index 49 is removed.
        if (search_flex.childCount == mHistorySize) {
            search_flex.removeViewAt(mHistorySize - 1)
        }
        addSearchHistoryItem(history, true)
    }

    override fun refreshHistory(historyList: ArrayList<SHistoryTable>) {
        super.refreshHistory(historyList)
        search_flex.removeAllViews()
        reverseAddHistory(historyList)
    }

    private fun reverseAddHistory(historyList: ArrayList<SHistoryTable>) {
        // An empty list has lastIndex -1, so nothing is added.
        if (historyList.lastIndex < 0) return

        var index = 0
        // Walks from the end so the list's last element becomes the first chip, stopping after
        // mHistorySize chips.
        for (i in historyList.lastIndex downTo 0) {
            val f = historyList[i]
            addSearchHistoryItem(f)
            index++
            if (index >= mHistorySize) {
                break
            }
        }
    }

    private fun addSearchHistoryItem(history: SHistoryTable, isFirst: Boolean = false) {
        // Inflated with no parent; addView then gives it the flexbox default params that are cast
        // and changed below.
        val textView = LayoutInflater.from(this).inflate(R.layout.layout_search_content_item, null)
        val textTv = textView.findViewById<TextView>(R.id.item_name)
        val delete = textView.findViewById<Group>(R.id.group_delete)

        textTv.text = history.content
        textView.setOnClickListener {
            // While the chip's delete mark is shown a tap deletes the entry; otherwise it fills
            // the box, puts the cursor at the end and searches.
            if (delete.visibility == View.VISIBLE) {
                mSHistoryPresenter.delete(history)
            } else {
                toolbar_search.editText.setText(history.content)
                toolbar_search.editText.setSelection(history.content.length)
                search()
            }
        }
        textView.setOnLongClickListener {
            // Long press toggles delete mode for this chip only and returns true so the click does
            // not also fire.
            if (delete.visibility == View.GONE) delete.visibility = View.VISIBLE
            else delete.visibility = View.GONE
            return@setOnLongClickListener true
        }

        if (isFirst) {
            search_flex.addView(textView, 0)
        } else {
            search_flex.addView(textView)
        }

        // 右侧和底部间距
        val layoutParams = textView.layoutParams as FlexboxLayout.LayoutParams
        // Margins are set after addView because the layout params exist only once the view is
        // added.
        layoutParams.rightMargin = dip2px(8f)
        layoutParams.bottomMargin = dip2px(8f)
    }

    override fun clickBack() {
        // Back closes an open filter drawer first and leaves the screen only when the drawer is
        // closed.
        if (layout_drawer.isDrawerOpen(GravityCompat.END)) {
            layout_drawer.closeDrawer(GravityCompat.END)
        } else {
            super.clickBack()
        }
    }
}
