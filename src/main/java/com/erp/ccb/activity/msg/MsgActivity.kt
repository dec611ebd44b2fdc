/*
 * Shows the main message screen, with a banner asking for notification permission and a paged list
 * of messages. mList is shared with MsgRecyclerAdapter, and loadList fills it through
 * MessagePresenter. On page 1 it rebuilds the list with a chat row first, a MsgBean(2) row when
 * the page has items, and then the page items. Pull-to-refresh and push events reload from page 1,
 * while load-more continues from mPageIndex. stopSwipRefresh lets MessageFragment end the refresh
 * animation.
 */
package com.erp.ccb.activity.msg

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.velvevo.erp.ccb.MessagePresenter
import com.velvevo.erp.ccb.MsgBean
import com.velvevo.pub.util.putSharedPreLong
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.helper.checkNotificationPermission
import com.erp.ccb.helper.jumpSystemNotificationSetting
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_msg.*

import java.util.Date

class MsgActivity : BaseActivity() {

    private var mPageIndex = 0
    private var mTotalPage = 0
    private val mMsgPresenter = MessagePresenter()
    private val mList = ArrayList<MsgBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_msg)
        toolbarStyle(7, title = "消息")


        // The banner appears only when the permission check fails; closing it stores the current
        // time under "sp_check_notification".
        if (!checkNotificationPermission()) {
            cl_notification.visibility = View.VISIBLE

            notification_open.setOnClickListener {
                jumpSystemNotificationSetting()
            }
            cl_notification_close.setOnClickListener {
                cl_notification.visibility = View.GONE
                putSharedPreLong("sp_check_notification", Date().time)
            }

        }

        // Must be attached before the first loadList at the end of onCreate.
        mMsgPresenter.attachView(this)
        recycler.recyclerView.layoutManager = LinearLayoutManager(this)

        recycler.setAdapter(MsgRecyclerAdapter(this, mList, mMsgPresenter), true, -1, "没有更多啦...") {
            loadList(false)
        }

        // Passing 0 requests page 1, which clears and rebuilds the whole list.
        recycler.setOnRefreshListener {
            loadList(false, 0)
        }

        loadList(true)
    }

    fun loadList(isShowDialog: Boolean, pageIndex: Int = mPageIndex) {
        mMsgPresenter.loadMsgList("http://api.store.example/message/list", isShowDialog, pageIndex + 1) {
            mPageIndex = it.pageIndex
            mTotalPage = it.totalPage

            addType(it.list, 3)

            // After clear the list is empty, so addChatMsg always appends here. For example, a
            // first page of 5 items gives 7 rows: chat row, MsgBean(2), then the 5 items.
            if (mPageIndex == 1) {
                mList.clear()
                addChatMsg()
                if (it.list.isNotEmpty()) {
                    mList.add(MsgBean(2))
                }
                mList.addAll(it.list)
                recycler.notifyDataSetChanged(it.totalPage, mPageIndex)
            } else {
                // The size before appending is where the new page starts, and this is passed as
                // the insert position.
                val position = mList.size
                mList.addAll(it.list)
                recycler.notifyItemRangeInserted(it.totalPage, mPageIndex, position, it.list.size)
            }
        }
    }

    /**
     * Ends the pull-to-refresh animation; MessageFragment calls it after each page it loads.
     */
    fun stopSwipRefresh() {
        if (recycler.isRefreshing) recycler.isRefreshing = false
    }

    override fun receive(type: String, any: Any?) {
        when (type) {
            "push_refresh_unread_size" -> {
                loadList(false, 0)
            }
        }
    }

    private fun addType(list: List<MsgBean>, type: Int) {
        for (i in list) {
            i.type = type
        }
    }

    /**
     * If row 0 already has type 1, its content, count and sendTime are overwritten from a fresh
     * MsgBean(1, 0) instead of inserting a second chat row.
     */
    private fun addChatMsg() {
        val msgBean = MsgBean(1, 0)

        if (mList.isNotEmpty()) {
            if (mList[0].type == 1) {
                mList[0].content = msgBean.content
                mList[0].count = msgBean.count
                mList[0].sendTime = msgBean.sendTime
            } else {
                mList.add(0, msgBean)
            }
        } else {
            mList.add(msgBean)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On return with request code 100, the banner is hidden once the permission check passes.
        if (requestCode == 100 && checkNotificationPermission()) {
            cl_notification.visibility = View.GONE
        }
    }
}
