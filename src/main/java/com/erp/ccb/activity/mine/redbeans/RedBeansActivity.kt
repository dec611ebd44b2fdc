/*
 * Shows the member's red-bean point balance and a paged, filterable history of point changes. The
 * balance comes from the launching intent. The history comes from MemberPresenter, which is asked
 * for a page in loadList and answers through beanListSuccess. pageIndex, direction and list are
 * the shared state: the filter popup, pull-to-refresh and load-more all adjust them and call
 * loadList. beanListSuccess then either replaces list on page 1 or appends to it. A toolbar action
 * opens the rules page in WebViewTitleActivity, and back closes the filter popup first if it is
 * open.
 */
package com.erp.ccb.activity.mine.redbeans

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.wrapper.LoadMoreWrapper
import com.velvevo.erp.ccb.MemberBean
import com.velvevo.erp.ccb.MemberPresenter
import com.velvevo.erp.ccb.MemberView
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.WebViewTitleActivity
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_red_beans.*

/**
 * 功能 : 我的小红豆
 */
class RedBeansActivity : BaseActivity(), MemberView {

    private val memberPresenter = MemberPresenter()
    // Index in mTypeList of the chosen filter; convert colours that row red, and clicking it again
    // does nothing.
    internal var mTypeSelected: Int = 0

    // Filter code sent with each request; it starts as the code of the "all" entry and is replaced
    // by the second value of the chosen mTypeList pair.
    internal var direction = "-1"
    // Last page loaded, as reported in the response; 0 means nothing is loaded, so the next
    // loadList asks for page 1.
    internal var pageIndex = 0
    // Backing list handed to the data adapter; it is changed in place so the adapter, holding this
    // same list, sees every change.
    var list = arrayListOf<MemberBean>()
    // Filter options as label and direction-code pairs, in popup order; a position in this list is
    // what mTypeSelected stores.
    private val mTypeList =
        arrayListOf(Pair("全部", "-1"), Pair("收入", "1"), Pair("支出", "2"))


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_beans)
        toolbarStyle(1,"我的小红豆","规则")

        // The balance arrives as a string under BUNDLE_MEMBER_BEANS and is shown unchanged.
        val points = intent.getStringExtra(BUNDLE_MEMBER_BEANS)
        findViewById<TextView>(R.id.tv_num).text = points
        initRedBeansPopup()
        initDataRecycler()
        initListener()
    }

    override fun doTimeTask() {
        // Attaches the activity as the presenter's view before the first request is made.
        memberPresenter.attachView(this)
        loadList()
    }

    private fun initRedBeansPopup() {
        val adapter = object : CommonAdapter<Pair<String, String>>(
            this, R.layout.popup_window_recycler_item_text_image,
            imageLoader = null, list = mTypeList
        ) {
            // Each option row shows its label, red when selected; its click handler captures this
            // row's position and pair.
            override fun convert(holder: ViewHolder?, t: Pair<String, String>?, position: Int) {
                holder!!.setText(R.id.item_name, t!!.first)
                if (mTypeSelected == position) {
                    holder.setTextColorRes(R.id.item_name, R.color.colorRed)
                } else {
                    holder.setTextColorRes(R.id.item_name, R.color.tv_text_3)
                }
                holder.setItemOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Choosing a different filter redraws the popup, updates the label and
                        // closes the popup. It then sets pageIndex to 0, so the new request is for
                        // page 1 and beanListSuccess replaces the list instead of appending.
                        if (mTypeSelected != position) {
                            mTypeSelected = position
                            notifyDataSetChanged()
                            findViewById<TextView>(R.id.tv_type).text = t.first
                            hidePopup()
                            direction = t.second
                            pageIndex = 0
                            loadList()
                        }
                    }
                })
            }
        }
        recycler_popup.isNestedScrollingEnabled = false
        recycler_popup.layoutManager = LinearLayoutManager(this)
        recycler_popup.adapter = adapter
    }

    /**
     * 数据显示列表
     */
    private fun initDataRecycler() {
        val adapter = object : CommonAdapter<MemberBean>(
            this, R.layout.recycler_item_red_beans,
            imageLoader = null, list = list
        ) {
            // Each entry shows name, time, an order-number line only when relaCode is non-empty,
            // and a signed amount.
            override fun convert(holder: ViewHolder?, t: MemberBean?, position: Int) {
                holder!!.setText(R.id.item_name, t!!.name)
                if (t.relaCode.isNullOrEmpty()) {
                    holder.setVisible(R.id.item_order, false)
                } else {
                    holder.setVisible(R.id.item_order, true)
                    holder.setText(R.id.item_order, "业务单号：" + t.relaCode)
                }
                holder.setText(R.id.item_date, t.changeTime)

                // Direction 2 gets a minus sign and 1 a plus, matching the filter codes for
                // expense and income; e.g. changePoint 50 with direction 2 shows "-50". Any other
                // direction leaves the value view as it was.
                if (t.direction == 2) {
                    holder.setTextColor(R.id.item_value, Color.parseColor("#E61E10"))
                    holder.setText(R.id.item_value, "-${t.changePoint}")
                } else if (t.direction == 1) {
                    holder.setTextColor(R.id.item_value, Color.parseColor("#7ED321"))
                    holder.setText(R.id.item_value, "+${t.changePoint}")
                }
            }
        }
        recycler.getRecyclerView().layoutManager = LinearLayoutManager(this)
        // Load-more asks for the page after pageIndex without the progress dialog.
        recycler.setAdapter(adapter, onLoadMoreListener = object : LoadMoreWrapper.OnLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadList(false)
            }
        })
        recycler.changeLoadMoreViewBg(R.color.transparent)
        recycler.isEnabled = true
        // Refresh resets pageIndex to 0 so the request is for page 1 and the list is replaced.
        recycler.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                pageIndex = 0
                loadList(false)
            }
        })
    }

    // Always asks for pageIndex + 1 with the current direction. The dialog shows by default, and
    // only the first load and filter changes rely on that.
    private fun loadList(isShowDialog: Boolean = true) {

        memberPresenter.getRedBeansList(
            "http://api.shop.example/plusmember/usepoints/select",
            direction, pageIndex + 1, isShowDialog = isShowDialog
        )
    }

    override fun beanListSuccess(pageDataBean: PageDataBean<MemberBean>) {

        // Takes the page number from the response, so the next load asks for the page after it.
        pageIndex = pageDataBean.pageIndex

        // Page 1 replaces the whole list, while later pages append and report only the new range.
        // E.g. with 20 items loaded, a page 3 of 10 items gives startPosition 20 and 10
        // insertions. totalPage goes to the recycler with pageIndex.
        if (pageIndex == 1) {
            list.clear()
            list.addAll(pageDataBean.list)
            recycler.notifyDataSetChanged(pageDataBean.totalPage, pageIndex)
        } else {
            val startPosition = list.size
            list.addAll(pageDataBean.list)
            recycler.notifyItemRangeInserted(
                pageDataBean.totalPage,
                pageIndex, startPosition, pageDataBean.list.size
            )
        }
    }

    private fun initListener() {
        findViewById<TextView>(R.id.toolbar_text).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putString("BUNDLE_EVENT_WEB_VIEW_URL", "http://api.shop.example/red_bean_rule/Organization/Chapter2.html")
                bundle.putString("BUNDLE_EVENT_WEBVIEW_TITLE","小红豆规则")
                jumpNewPage(this@RedBeansActivity, WebViewTitleActivity::class.java, bundle)
            }
        })
        // Tapping tv_type toggles the popup and swaps the arrow drawable; tapping the ll_popup
        // backdrop also closes it.
        findViewById<TextView>(R.id.tv_type).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (ll_popup.visibility == View.GONE) {
                    findViewById<TextView>(R.id.tv_type).setCompoundDrawablesWithIntrinsicBounds (0, 0, R.drawable.type_up, 0)
                    ll_popup.visibility = View.VISIBLE
                } else {
                    hidePopup()
                }
            }
        })
        ll_popup.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                hidePopup()
            }
        })

    }

    // Closes the filter popup and restores the down arrow. It is used by the tv_type toggle, the
    // backdrop tap, a filter choice and clickBack.
    internal fun hidePopup() {
        findViewById<TextView>(R.id.tv_type).setCompoundDrawablesWithIntrinsicBounds (0, 0, R.drawable.type_down, 0)
        ll_popup.visibility = View.GONE
    }

    // Back closes an open popup first; only a back press with the popup closed reaches the base
    // behaviour.
    override fun clickBack() {
        if (ll_popup.visibility == View.VISIBLE) {
            hidePopup()
        } else {
            super.clickBack()
        }
    }

}
