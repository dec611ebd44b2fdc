/*
 * Shows conversations in a ListView. Each row is a vertical pair of text views built in code: a
 * title with the unread count, and the last message summary. addConversationList replaces the
 * whole list and refreshes the view.
 */
package com.velvevo.chat.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.velvevo.chat.ChatConstant
import com.velvevo.chat.widget.ChatConversationList
import com.hyphenate.chat.Conversation
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.chat.Message

import java.util.ArrayList

/**
 * 会话列表：名称和未读数，下面一行是最后一条消息
 */
class ConversationAdapter(private val context: Context) : BaseAdapter(), ChatConversationList {

    /**
     * The adapter keeps its own list, so later changes to the list passed in do not reach the rows
     * until addConversationList runs again.
     */
    private val conversations = ArrayList<Conversation>()

    override fun addConversationList(list: ArrayList<Conversation>) {
        conversations.clear()
        conversations.addAll(list)
        notifyDataSetChanged()
    }

    override fun getCount() = conversations.size

    override fun getItem(position: Int) = conversations[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Only a LinearLayout from createRow is reused. Child 0 is the title and child 1 is the
        // summary.
        val row = convertView as? LinearLayout ?: createRow()
        val conversation = conversations[position]
        // The service conversation shows its fixed name. Others use the official account name, or
        // the conversation ID when there is none.
        val name = if (conversation.conversationId() == ChatConstant.CHAT_CS_SERVICE) {
            ChatConstant.CHAT_CS_SERVICE_NAME
        } else {
            conversation.officialAccount()?.name ?: conversation.conversationId()
        }
        // For example, 3 unread messages show "name (3)", and 0 shows just the name.
        val unread = conversation.unreadMessagesCount()
        (row.getChildAt(0) as TextView).text = if (unread > 0) "$name ($unread)" else name
        // A conversation with no messages shows an empty second line.
        val last = conversation.allMessages.lastOrNull()
        (row.getChildAt(1) as TextView).text = if (last == null) "" else summary(last)
        return row
    }

    private fun createRow(): LinearLayout {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.VERTICAL
        // This converts 12 dp to pixels. For example, a density of 2.0 gives 24 px.
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        row.setPadding(padding, padding, padding, padding)
        row.addView(TextView(context))
        row.addView(TextView(context))
        return row
    }

    private fun summary(message: Message): String {
        return when (message.type) {
            // Text messages show their text; every other type shows a bracketed label.
            Message.Type.TXT -> (message.body() as EMTextMessageBody).message
            Message.Type.IMAGE -> "[图片]"
            Message.Type.VOICE -> "[语音]"
            Message.Type.VIDEO -> "[视频]"
            Message.Type.FILE -> "[文件]"
        }
    }
}
