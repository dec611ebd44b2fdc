/*
 * A list widget that shows the shared conversation list from ChatConstant through a
 * ConversationAdapter and refreshes it when a refresh notification arrives. The constructor
 * inflates the layout and wires the adapter, but init must then be called to register for
 * notifications, load the list and set the click handling. A click marks that conversation read,
 * lowers the global unread total and either calls the caller's listener or opens ChatActivity. The
 * view unregisters itself when it leaves the window.
 */
package com.velvevo.chat.widget

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.RelativeLayout

import com.velvevo.chat.ChatActivity
import com.velvevo.chat.ChatConstant
import com.velvevo.chat.R
import com.velvevo.chat.adapter.ConversationAdapter
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.Receiver
import com.velvevo.pub.util.registerReceivers
import com.velvevo.pub.util.removeReceivers

/**
 * 会话列表页
 */
class ChatConversationListView : RelativeLayout, Receiver {

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, -1)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.chat_widget_conversation_list, this)
        // The adapter is later cast to ChatConversationList, so it has to implement that interface
        // or the cast throws.
        adapter = ConversationAdapter(context!!)
        val conversationView = findViewById<ListView>(R.id.chat_conversation)
        conversationView.adapter = adapter
    }

    override fun receive(type: String
                         , list: List<String>?
                         , str: String
                         , code: Int
                         , other: Any?) {
        // Defers to Receiver's default handling; only the two-argument form reacts here.
        super<Receiver>.receive(type, list, str, code, other)
    }

    override fun receive(type: String, other: Any?) {
        when (type) {
            //刷新会话列表
            NOTIFY_CHAT_REFRESH_CONVERSATION_LIST -> post { (adapter as ChatConversationList).addConversationList(ChatConstant.CHAT_CONVERSATION_LIST) }
        }
    }

    /**
     * 初始化需要调用
     * itemClick: 会话点击事件
     */
    fun init(itemClick: AdapterView.OnItemClickListener? = null) {
        registerReceivers(this)
        (adapter as ChatConversationList).addConversationList(ChatConstant.CHAT_CONVERSATION_LIST)
        val conversationView = findViewById<ListView>(R.id.chat_conversation)
        // position indexes straight into CHAT_CONVERSATION_LIST, so the adapter's rows must stay
        // in the same order as that list.
        conversationView.setOnItemClickListener { view, child, position, id ->
            if (ChatConstant.CHAT_UNREAD_NUM>0) {
                // The count is read before the conversation is marked read below; with a total of
                // 7 and 3 unread here, the total becomes 4.
                ChatConstant.CHAT_UNREAD_NUM -= ChatConstant.CHAT_CONVERSATION_LIST[position].unreadMessagesCount()
            }
            ChatConstant.CHAT_CONVERSATION_LIST[position].markAllMessagesAsRead()
            if (itemClick != null) {
                itemClick.onItemClick(view, child, position, id)
            } else {
                val bundle = Bundle()
                bundle.putString("conversation_id", ChatConstant.CHAT_CONVERSATION_LIST[position].conversationId())
                jumpNewPage(context, ChatActivity::class.java, bundle)
            }
            // Redraws the rows so the changed read state shows.
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDetachedFromWindow() {
        // Undoes the registration made in init so a detached view gets no further notifications.
        removeReceivers(this)
        super.onDetachedFromWindow()
        LogUtil_d(javaClass.simpleName, "onDetachedFromWindow")
    }

    var adapter: BaseAdapter
}
