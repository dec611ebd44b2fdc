/*
 * Shows one paged message list inside a fragment, with the server endpoint chosen by the "msgType"
 * argument. onActivityCreated reads that argument, binds an adapter to the shared mList and loads
 * the first page. The recycler's load-more callback and the events handled in receive() call
 * loadList again. loadList asks MessagePresenter for the page after pageIndex, stores the page
 * counters from the response, and then replaces or extends mList. Tapping a row may first mark it
 * read through the presenter, then opens its detail through the host activity.
 */
package com.erp.ccb.activity.msg

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.MessagePresenter
import com.velvevo.erp.ccb.MsgBean
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.util.changeDate
import com.belteno.ccb.R

class MessageFragment : VelveVoFragment() {
    /**
     * Holds the last page number the server returned, and loadList requests one more than this, so
     * 0 means page 1 comes next.
     */
    private var mPageIndex = 0
    private var mTotalPage = 0
    private var msgType = ""
    var tagId = ""
    var brandId = ""
    /**
     * Attached to this fragment in onAttach, which runs before onActivityCreated triggers the
     * first load.
     */
    private val mMsgPresenter = MessagePresenter()
    private val mList = ArrayList<MsgBean>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mMsgPresenter.attachView(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root.
        return inflater.inflate(R.layout.fragment_message_list, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.run {
            // The "!!" throws if the fragment has no "msgType" argument; the value picks the URL
            // in loadList.
            msgType = getString("msgType")!!
        }
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).recyclerView.layoutManager =
            LinearLayoutManager(activity)

        val adapter = object : CommonAdapter<MsgBean>(
            activity, R.layout.msg_recycler_item_push, PUBLIC_IMAGE_LOADER, mList
        ) {
            // Binds one row; messageType "0" shows the plain text block, and any other type shows
            // the notice text and product image instead.
            override fun convert(holder: ViewHolder?, item: MsgBean?, position: Int) {
                holder!!.setItemOnClickListener(View.OnClickListener {
                    // The two kinds use the read flag in opposite ways: type "0" calls
                    // changeMsgReadStatus when readStatus is "1", and other types call
                    // changeNoticeReadStatus when it is "0". Only the notice branch updates the
                    // local readStatus and redraws the list before navigating.
                    if (item!!.messageType == "0") {
                        if (item.readStatus == "1") {
                            mMsgPresenter.changeMsgReadStatus(true, item.pushMessageId, item.messageType) {
                                gotoPushMsgDetail(item)
                            }
                        } else {
                            gotoPushMsgDetail(item)
                        }
                    } else {
                        if (item.readStatus == "0") {
                            mMsgPresenter.changeNoticeReadStatus(true, item.id) {
                                item.readStatus = "1"
                                notifyDataSetChanged()
                                gotoPushMsgDetail(item)
                            }
                        } else {
                            gotoPushMsgDetail(item)
                        }
                    }
                })

                if (item!!.messageType == "0") {
                    holder.setVisible(R.id.msg_text, true)
                    holder.setVisible(R.id.msg_pro_cl, false)
                    holder.setText(R.id.msg_text, item.content)

                } else {
                    holder.setVisible(R.id.msg_text, false)
                    holder.setVisible(R.id.msg_pro_cl, true)
                    holder.setText(R.id.notice_content, item.content)
                    holder.initImageData(R.id.notice_img, item.productImgUrl)
                }

                holder.setText(R.id.msg_title, item.title)
                holder.setText(R.id.msg_date, item.sendTime.changeDate())


                // The status marker follows the same inverted flag: type "0" shows it unless
                // readStatus is "0", and other types show it unless readStatus is "1".
                if (item.messageType == "0") {
                    if (item.readStatus == "0") {
                        holder.setVisible(R.id.msg_status, false)
                    } else {
                        holder.setVisible(R.id.msg_status, true)
                    }
                } else {
                    if (item.readStatus == "1") {
                        holder.setVisible(R.id.msg_status, false)
                    } else {
                        holder.setVisible(R.id.msg_status, true)
                    }
                }
            }

            // The bundle carries the push id, the type and a false status flag, while the jump
            // target comes from the item's page, id and supplier fields.
            fun gotoPushMsgDetail(item: MsgBean) {
                val bundle = Bundle()
                bundle.putString("push_message_id", item.pushMessageId)
                bundle.putString("message_type", item.messageType)
                bundle.putBoolean("message_status", false)
                activity.jumpPushMsgDetail(
                    jumpToPage = item.jumpToPage,
                    jumpToId = item.jumpToId,
                    supplierId = item.supplierId,
                    bundle = bundle
                )
            }
        }


        // The trailing lambda is the load-more callback; it continues from mPageIndex without a
        // dialog.
        requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
            .setAdapter(adapter, false, -1, "没有更多啦...") {
                loadList(false)
            }

        // The first load shows the dialog; later loads from scrolling or events do not.
        loadList(true)
    }

    /**
     * For example, with mPageIndex 2 it requests page 3, and receive() passes 0 to request page 1,
     * which then clears the list.
     */
    fun loadList(isShowDialog: Boolean, pageIndex: Int = mPageIndex) {
        // "1" and "2" map to the two message endpoints, and any other value, including an empty
        // one, uses the arrival-notice list.
        val url = when (msgType) {
            "1" -> "http://api.store.example/message/messageAndArrivalNoticeTotalList"
            "2" -> "http://api.store.example/message/list"
            else -> "http://api.store.example/arrivalNotice/ccbArrivalNoticeList"
        }
        mMsgPresenter.loadMsgList(url, isShowDialog, pageIndex + 1) {
            mPageIndex = it.pageIndex
            mTotalPage = it.totalPage

            // Each loaded item's type is set to 3 before it reaches the list.
            addType(it.list, 3)

            // The page number comes from the response. Page 1 replaces the whole list and later
            // pages append. Every response also casts the host to MsgActivity, so any other host
            // throws.
            if (mPageIndex == 1) {
                mList.clear()
                mList.addAll(it.list)
                requireView().findViewById<VelveVoRecyclerView>(R.id.recycler).notifyDataSetChanged(it.totalPage, mPageIndex)
            } else {
                // The size before appending is the index of the first new row, so the inserted
                // range covers exactly the new page.
                val position = mList.size
                mList.addAll(it.list)
                requireView().findViewById<VelveVoRecyclerView>(R.id.recycler)
                    .notifyItemRangeInserted(it.totalPage, mPageIndex, position, it.list.size)
            }
            (activity as MsgActivity).stopSwipRefresh()
        }
    }

    /**
     * Each event reloads page 1 silently: unread-message events apply to types "1" and "2", notice
     * events to "1" and "3", and the all-unread event to every type.
     */
    override fun receive(type: String, any: Any?) {
        when (type) {
            "push_refresh_unread_size" -> {
                if (msgType == "1" || msgType == "2") {
                    loadList(false, 0)
                }
            }
            "push_refresh_unread_notice_size" -> {
                if (msgType == "1" || msgType == "3") {
                    loadList(false, 0)
                }
            }
            "push_refresh_all_unread_size" -> {
                loadList(false, 0)
            }
        }
    }

    private fun addType(list: List<MsgBean>, type: Int) {
        for (i in list) {
            i.type = type
        }
    }

    override fun change() {}

}
