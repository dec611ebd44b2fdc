/*
 * Shows a conversation's messages in a ListView wrapped in a SwipeRefreshLayout, with both built
 * in code rather than inflated. Callers call init with a conversation id, then call a refresh
 * method whenever messages change. Each refresh posts to the view's queue, re-reads the
 * conversation's messages from the chat client into messages, and notifies the adapter. The
 * adapter first asks the optional custom row provider for a row; otherwise it reuses or builds a
 * MessageRow, which binds one message and forwards avatar, resend and bubble taps to the item
 * click listener. Images are decoded down-sampled and kept in a shared cache keyed by file path.
 */
package com.velvevo.chat.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.velvevo.chat.ChatConstant
import com.velvevo.chat.ChatImageCache
import com.velvevo.chat.ChatMediaManager
import com.velvevo.chat.message.CustomChatRowProvider
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.EMFileMessageBody
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.chat.EMVoiceMessageBody
import com.hyphenate.chat.Message

/**
 * 聊天消息列表：下拉加载历史消息的 SwipeRefreshLayout 包着 ListView，消息取自会话
 */
class ChatMsgListView : RelativeLayout {

    val swipeRefreshLayout: SwipeRefreshLayout
    val listView: ListView
    private val adapter = MessageAdapter()
    /**
     * The list the adapter reads; loadMessages replaces it as a whole, so getCount and getView see
     * one consistent list until the next refresh.
     */
    private var messages: List<Message> = emptyList()
    private var conversationId = ""
    private var customChatRowProvider: CustomChatRowProvider? = null
    private var itemClickListener: MessageListItemClickListener? = null
    private var chatMsgListTouchListener: ChatMsgListTouchListener? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // Uses getContext() rather than the nullable constructor argument, so the children get the
        // non-null context the superclass keeps.
        swipeRefreshLayout = SwipeRefreshLayout(getContext())
        listView = ListView(getContext())
        listView.divider = null
        listView.adapter = adapter
        // Returning false leaves the touch to the ListView, so scrolling still works while the
        // listener hears of each touch event.
        listView.setOnTouchListener { _, _ ->
            chatMsgListTouchListener?.onTouch()
            false
        }
        swipeRefreshLayout.addView(listView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(swipeRefreshLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    /**
     * 显示会话 conversationId 的消息并滚到最后一条；customChatRowProvider 为 null 时全部使用默认消息行
     */
    fun init(conversationId: String, customChatRowProvider: CustomChatRowProvider?) {
        this.conversationId = conversationId
        this.customChatRowProvider = customChatRowProvider
        refreshSelectLast()
    }

    fun setItemClickListener(listener: MessageListItemClickListener) {
        itemClickListener = listener
    }

    fun setChatMsgListTouchListener(listener: ChatMsgListTouchListener) {
        chatMsgListTouchListener = listener
    }

    /**
     * Indexes the current list; a position outside 0 until its size throws
     * IndexOutOfBoundsException.
     */
    fun getItem(position: Int): Message {
        return messages[position]
    }

    // 消息监听可能在子线程回调，刷新都投递到主线程执行

    fun refresh() {
        post { loadMessages() }
    }

    fun refreshSelectLast() {
        post {
            loadMessages()
            // Selects the last index only when there are messages, since size - 1 would be -1 for
            // an empty list.
            if (messages.isNotEmpty()) listView.setSelection(messages.size - 1)
        }
    }

    /**
     * 加载历史消息后调用，position 为滚动到的位置
     */
    fun refreshSeekTo(position: Int) {
        post {
            loadMessages()
            // Runs in the same posted block after loadMessages, so the position refers to the
            // freshly loaded list.
            listView.setSelection(position)
        }
    }

    private fun loadMessages() {
        val conversation = ChatClient.getInstance().chatManager().getConversation(conversationId)
        // A missing conversation gives an empty list; toList copies allMessages, so the adapter's
        // list does not change under it between refreshes.
        messages = conversation?.allMessages?.toList() ?: emptyList()
        adapter.notifyDataSetChanged()
    }

    private inner class MessageAdapter : BaseAdapter() {
        override fun getCount() = messages.size

        override fun getItem(position: Int) = messages[position]

        /**
         * Ids are just positions and shift when the list changes.
         */
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val message = messages[position]
            // A non-null row from the provider is returned as is; only a null result falls through
            // to the default row.
            customChatRowProvider?.getCustomChatRow(message, convertView, parent)?.let { return it }
            // Reuses convertView only when its tag is a MessageRow, so a recycled custom row is
            // never rebound as a default one; otherwise a new row is built.
            val row = convertView?.tag as? MessageRow ?: MessageRow()
            row.bind(message)
            return row.view
        }
    }

    /**
     * 默认消息行：收到的消息左侧显示客服头像，发出的消息靠右，发送失败的显示重发按钮
     */
    private inner class MessageRow {
        /**
         * Root of the row; its tag points back to this holder, which is how getView recognises a
         * reusable row.
         */
        val view = LinearLayout(context)
        private val avatar = ImageView(context)
        private val resend = TextView(context)
        private val bubble = LinearLayout(context)
        private val text = TextView(context)
        private val image = ImageView(context)

        init {
            val padding = dp(8)
            view.setPadding(padding, padding, padding, padding)
            view.gravity = Gravity.CENTER_VERTICAL
            view.tag = this
            avatar.setImageResource(ChatConstant.CHAT_CS_SERVICE_DRAWABLE)
            view.addView(avatar, LinearLayout.LayoutParams(dp(40), dp(40)))
            resend.text = "!"
            resend.setPadding(padding, 0, padding, 0)
            view.addView(resend)
            bubble.setPadding(padding, padding, padding, padding)
            bubble.addView(text)
            image.adjustViewBounds = true
            image.maxWidth = dp(160)
            image.maxHeight = dp(160)
            bubble.addView(image)
            view.addView(bubble)
        }

        fun bind(message: Message) {
            val isSend = message.direct() == Message.Direct.SEND
            // Sent messages align to the end and received ones to the start; every visibility here
            // is reset on each bind because rows are reused for other messages.
            view.gravity = (if (isSend) Gravity.END else Gravity.START) or Gravity.CENTER_VERTICAL
            avatar.visibility = if (isSend) View.GONE else View.VISIBLE
            // The resend button shows only for sent messages whose status is FAIL.
            resend.visibility = if (isSend && message.status() == Message.Status.FAIL) View.VISIBLE else View.GONE
            text.visibility = View.VISIBLE
            image.visibility = View.GONE
            val body = message.body()
            // Casts the body to the class matching message.type; a body of another class throws
            // ClassCastException.
            when (message.type) {
                Message.Type.TXT -> text.text = (body as EMTextMessageBody).message
                Message.Type.IMAGE -> {
                    text.visibility = View.GONE
                    image.visibility = View.VISIBLE
                    image.setImageBitmap(loadBitmap((body as EMImageMessageBody).localUrl))
                }
                // Shows a speaker, the body's length and a double quote, so length 5 displays as 🔊
                // 5 followed by a quote mark.
                Message.Type.VOICE -> text.text = "🔊 " + (body as EMVoiceMessageBody).length + "\""
                Message.Type.VIDEO, Message.Type.FILE -> text.text = (body as EMFileMessageBody).fileName
            }
            // Listeners are set again on every bind so that they capture this message, not the one
            // the reused row showed before.
            avatar.setOnClickListener { itemClickListener?.onUserAvatarClick(message.from()) }
            resend.setOnClickListener { itemClickListener?.onResendClick(message) }
            bubble.setOnClickListener {
                // 监听未处理时，语音消息点击播放
                if (itemClickListener?.onBubbleClick(message) != true && message.type == Message.Type.VOICE) {
                    ChatMediaManager.playSound(context, (body as EMVoiceMessageBody).localUrl, null)
                }
            }
            bubble.setOnLongClickListener {
                itemClickListener?.onBubbleLongClick(message)
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
    }

    /**
     * 按显示大小采样读取本地图片，并按路径缓存
     */
    private fun loadBitmap(path: String?): Bitmap? {
        if (path == null) return null
        // A cached bitmap for the same path is returned without reading the file.
        ChatImageCache.getInstance().get(path)?.let { return it }
        val options = BitmapFactory.Options()
        // The first pass reads only the image size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sampleSize = 1
        // Doubles the sample size until both scaled sides fit within dp(320). At density 2 the
        // limit is 640, so a 2000x1500 image goes 1, 2, 4 and is decoded at 500x375. If the first
        // pass cannot read the file, the sizes are -1 and sampleSize stays 1.
        while (options.outWidth / sampleSize > dp(320) || options.outHeight / sampleSize > dp(320)) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        // A failed decode returns null and is not cached, so a later bind tries the file again.
        val bitmap = BitmapFactory.decodeFile(path, options) ?: return null
        ChatImageCache.getInstance().put(path, bitmap)
        return bitmap
    }

    private fun dp(value: Int): Int {
        // Truncates toward zero: at density 1.5, dp(8) is 12 and dp(1) is 1.
        return (value * resources.displayMetrics.density).toInt()
    }

    /**
     * Only default rows call these callbacks; the click listeners are set in MessageRow.bind.
     */
    interface MessageListItemClickListener {
        fun onUserAvatarClick(username: String?)

        fun onResendClick(message: Message?)

        /**
         * 返回 true 表示已处理，不再执行默认行为（语音播放）
         */
        fun onBubbleClick(message: Message?): Boolean

        fun onBubbleLongClick(message: Message?)
    }

    interface ChatMsgListTouchListener {
        fun onTouch()
    }
}
