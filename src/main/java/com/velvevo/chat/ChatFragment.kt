/*
 * Shows one conversation of a customer-service chat SDK. onCreateView reads the conversation ID,
 * publishes it as the current conversation, registers the fragment for messages, agent typing and
 * queue waits, and binds the chat. onActivityCreated wires the toolbar, input and message-list
 * views, then preloads history before initialising the list. Pull-to-refresh pages older messages
 * 20 at a time, and picker results become image, video or file messages that carry visitor, queue
 * and agent info. SDK callbacks refresh the list or rewrite the toolbar title. onDestroyView
 * undoes the registration and clears the shared current-conversation ID.
 */
package com.velvevo.chat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvevo.chat.message.CustomChatRowProvider
import com.velvevo.chat.widget.CAMERA_FILE_PATH
import com.velvevo.chat.widget.ChatInputView
import com.velvevo.chat.widget.ChatMsgListView
import com.velvevo.pub.VelveVoFragment
import com.velvevo.pub.keyboard.KeyboardHeightObserver
import com.velvevo.pub.keyboard.KeyboardHeightProvider
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.showToast
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.ChatManager
import com.hyphenate.chat.Conversation
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.model.AgentIdentityInfo
import com.hyphenate.helpdesk.model.QueueIdentityInfo
import com.hyphenate.helpdesk.model.VisitorInfo
import com.hyphenate.util.PathUtil
import com.leon.lfilepickerlibrary.utils.Constant
import com.zhihu.matisse.Matisse
import java.io.File
import java.io.FileOutputStream

//传递参数key
const val BUNDLE_CHAT_CONVERSATION_ID = "conversation_id"
//每页查询历史记录条数
const val CHAT_PAGE_MSG_SIZE = 20

open class ChatFragment : VelveVoFragment(), View.OnClickListener, ChatManager.MessageListener,
    ChatManager.AgentInputListener, ChatManager.VisitorWaitListener, KeyboardHeightObserver {
    /**
     * Read in onActivityCreated. When false, the toolbar is hidden and chat_toolbar_title stays
     * null, so onInputState and waitCount leave the title unchanged.
     */
    var IS_SHOW_TOOLBAR = true
    var chat_input: ChatInputView? = null
    var chat_message: ChatMsgListView? = null
    private lateinit var conversationId: String
    private var conversation: Conversation? = null
    var layout_chat: View? = null
    var chat_toolbar: View? = null
    var chat_toolbar_back: View? = null
    var chat_toolbar_title: View? = null
    /**
     * Base text for every toolbar title update; a null value is written as an empty string.
     */
    var toolbar_title: String? = null
    var queueIdentityInfo: QueueIdentityInfo? = null
    var agentIdentityInfo: AgentIdentityInfo? = null
    var visitorInfo: VisitorInfo? = null
    private lateinit var keyboardHeightProvider: KeyboardHeightProvider
    private var isLoading = false
    /**
     * Becomes false once a history page comes back short or empty; after that, every pull only
     * shows the no-more-messages toast.
     */
    private var haveMoreData = true


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (arguments != null) {
            // A missing key yields the default "", which only logs a message here.
            conversationId = arguments!!.getString("conversation_id", "")
            if (conversationId.isEmpty()) {
                LogUtil_d(this.javaClass.simpleName, "没有会话ID")
            } else {
                LogUtil_d(this.javaClass.simpleName, "会话ID=$conversationId")
            }
        } else {
            LogUtil_d(this.javaClass.simpleName, "没有会话ID")
        }
        // ChatProcessObserver compares incoming senders with this shared ID to decide which
        // messages play a tone, so it must be set before messages arrive.
        ChatConstant.CHAT_CUR_CONVERSATION_ID = conversationId
        // Only the customer-service conversation gets agent and queue identity; attachMessageAttrs
        // then adds them to every outgoing message.
        if (ChatConstant.CHAT_CUR_CONVERSATION_ID == ChatConstant.CHAT_CS_SERVICE) {
            agentIdentityInfo = ChatConstant.CHAT_CS_AGENT
            queueIdentityInfo = ChatConstant.CHAT_CS_QUEUE
        }
        visitorInfo = ChatConstant.CHAT_USER_MSG?.vistorInfo

        // These four registrations are undone in onDestroyView; adding a listener here without
        // removing it there would keep the fragment receiving SDK callbacks after its view is
        // gone.
        ChatClient.getInstance().chatManager().addVisitorWaitListener(this)
        ChatClient.getInstance().chatManager().addAgentInputListener(this)
        ChatClient.getInstance().chatManager().addMessageListener(this)
        ChatClient.getInstance().chatManager().bindChat(conversationId)

        return inflater.inflate(R.layout.chat_fragment, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (view == null) return

        if (IS_SHOW_TOOLBAR) {
            layout_chat = view!!.findViewById(R.id.layout_chat)
            chat_toolbar = view!!.findViewById(R.id.chat_toolbar)
            chat_toolbar_back = view!!.findViewById(R.id.chat_toolbar_back)
            chat_toolbar_back?.setOnClickListener(this)
            chat_toolbar_title = view!!.findViewById(R.id.chat_toolbar_title)
        } else {
            chat_toolbar = view!!.findViewById(R.id.chat_toolbar)
            chat_toolbar?.visibility = View.GONE
        }
        // The input view receives the ID and identity info set in onCreateView, so that method
        // must already have run.
        chat_input = view!!.findViewById(R.id.chat_input)
        chat_input?.hostFragment = this
        chat_input?.conversationId = conversationId
        chat_input?.queueIdentityInfo = queueIdentityInfo
        chat_input?.agentIdentityInfo = agentIdentityInfo
        chat_input?.visitorInfo = visitorInfo

        chat_message = view!!.findViewById(R.id.chat_message)
        chat_message?.swipeRefreshLayout?.setColorSchemeResources(R.color.chat_theme)

        keyboardHeightProvider = com.velvevo.pub.keyboard.KeyboardHeightProvider(activity)
        // Started through post so it runs once the view is attached. Heights reach chat_input only
        // while the observer is set, between onResume and onPause.
        view!!.post { keyboardHeightProvider.start() }

        // History is loaded into the conversation first, so the list initialised next already has
        // up to 20 messages available.
        initConversation()
        initMessageList()
    }


    /**
     * Picks the toolbar title: a fixed name for the customer-service conversation, otherwise the
     * official account name; without an account the title stays null. It then tops up memory to 20
     * messages. Example: 50 stored and 5 in memory loads 15 older than the first in-memory
     * message. If none are in memory, the ID passed is null.
     */
    private fun initConversation() {
        conversation = ChatClient.getInstance().chatManager().getConversation(conversationId)
        if (conversationId == ChatConstant.CHAT_CS_SERVICE) {
            toolbar_title = ChatConstant.CHAT_CS_SERVICE_NAME
        } else {
            val account = conversation?.officialAccount()
            if (account != null) {
                toolbar_title = account.name
            }
        }

        val count = conversation!!.allMsgCount
        if (count > 0) {
            val msgList = conversation?.allMessages
            val msgCount = msgList?.size ?: 0
            // Nothing is loaded when memory already holds every stored message or at least 20 of
            // them.
            if (msgCount < conversation!!.allMsgCount && msgCount < 20) {
                var msgId: String? = null
                if (msgList != null && msgList.isNotEmpty()) {
                    msgId = msgList[0].messageId()
                }
                conversation!!.loadMessages(msgId, 20 - msgCount)
            }
        }
    }

    /**
     * Subclasses override this to supply custom message rows; null is passed through to the list's
     * init.
     */
    open fun onSetCustomChatRowProvider(): CustomChatRowProvider? {
        return null
    }

    private fun initMessageList() {
        chat_message?.init(conversationId, onSetCustomChatRowProvider())
        chat_message?.setItemClickListener(object : ChatMsgListView.MessageListItemClickListener {
            override fun onUserAvatarClick(username: String?) {
                this@ChatFragment.onUserAvatarClick(username)
            }

            // The SDK resend runs only when the onResendClick hook returns false, so a subclass
            // returning true takes over resending.
            override fun onResendClick(message: Message?) {
                if (!this@ChatFragment.onResendClick(message)) {
                    ChatClient.getInstance().chatManager().resendMessage(message)
                }
            }

            override fun onBubbleClick(message: Message?): Boolean {
                return this@ChatFragment.onBubbleClick(message)
            }

            override fun onBubbleLongClick(message: Message?) {
                this@ChatFragment.onBubbleLongClick(message)
            }
        })
        chat_message?.swipeRefreshLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The 600 ms delay lets the refresh indicator show. The finishing check stops the
                // callback touching a closing activity (or none, once the fragment is detached).
                chat_message?.postDelayed({
                    if (activity?.isFinishing != false) {
                        return@postDelayed
                    }
                    // Loads only when the list is scrolled to its top, no load is running and
                    // history is not exhausted; every other case just shows the toast.
                    if (chat_message != null && chat_message?.listView != null && chat_message?.listView!!.firstVisiblePosition == 0 && !isLoading && haveMoreData) {
                        val messages = ArrayList<Message>()
                        try {
                            // Asks for 20 messages older than the first item in the list. If that
                            // throws, the spinner is stopped and the attempt ends without changing
                            // haveMoreData.
                            messages.addAll(conversation!!.loadMessages(chat_message!!.getItem(0).messageId(), 20))
                        } catch (e: Exception) {
                            chat_message?.swipeRefreshLayout?.isRefreshing = false
                            return@postDelayed
                        }

                        if (messages.isNotEmpty()) {
                            // Passes the index of the newest loaded message, for example 19 for a
                            // full page of 20.
                            chat_message?.refreshSeekTo(messages.size - 1)
                            // A short page, for example 7 messages, means the start of history was
                            // reached, so later pulls stop loading.
                            if (messages.size != 20) {
                                haveMoreData = false
                            }
                        } else {
                            haveMoreData = false
                            showToast(R.string.chat_more_messages)
                        }
                    } else {
                        showToast(R.string.chat_more_messages)
                    }
                    // Every path that gets here clears the spinner, including the toast-only
                    // branch.
                    chat_message?.swipeRefreshLayout?.isRefreshing = false
                }, 600)
            }
        })
        chat_message?.setChatMsgListTouchListener(object : ChatMsgListView.ChatMsgListTouchListener {
            override fun onTouch() {
                // Touching the message list collapses the input panel.
                chat_input?.resetView()
            }
        })
    }

    /**
     * Refreshes the list to pick up changes made while paused, and resumes chat media.
     * Re-attaching the keyboard observer here pairs with detaching it in onPause.
     */
    override fun onResume() {
        super.onResume()
        chat_message?.refresh()
        ChatMediaManager.resume()
        keyboardHeightProvider.setKeyboardHeightObserver(this)
    }

    override fun onPause() {
        super.onPause()
        ChatMediaManager.pause()
        keyboardHeightProvider.setKeyboardHeightObserver(null)
    }

    /**
     * Refreshes the unread count and broadcasts a conversation-list refresh, then removes the
     * listeners added in onCreateView and unbinds the chat. The current-conversation ID is cleared
     * so ChatProcessObserver plays a tone for every incoming message again. Finally it releases
     * media and closes the keyboard provider.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ChatConstant.refreshUnreadSize()
        notifyReceivers("chat_refresh_conversation_list")
        ChatClient.getInstance().chatManager().removeMessageListener(this)
        ChatClient.getInstance().chatManager().removeAgentInputListener(this)
        ChatClient.getInstance().chatManager().removeVisitorWaitListener(this)
        ChatClient.getInstance().chatManager().unbindChat()
        ChatConstant.CHAT_CUR_CONVERSATION_ID = ""
        ChatMediaManager.release()
        keyboardHeightProvider.close()
    }

    /**
     * Only RESULT_OK results are handled. Request codes map to camera 1, gallery images 2, gallery
     * videos 3 and the file picker 4; any other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // camera
                1 -> {
                    LogUtil_d("ChatFragment", "发送拍照图片:" + CAMERA_FILE_PATH)
                    // The camera path comes from the shared CAMERA_FILE_PATH in the input widget
                    // package; a null or empty value sends nothing.
                    val cameraFile = CAMERA_FILE_PATH
                    if (cameraFile != null && cameraFile.isNotEmpty()) {
                        sendImageMessage(CAMERA_FILE_PATH!!)
                    }
                }
                // pictures
                2 -> {
                    val list = Matisse.obtainPathResult(data)
                    sendPictureByPath(list)
                }
                // videos
                3 -> {
                    val list = Matisse.obtainPathResult(data)
                    sendVideoByPath(list)
                }
                // files
                4 -> {
                    // File picker paths are read from the Constant.RESULT_INFO extra.
                    val list = data!!.getStringArrayListExtra(Constant.RESULT_INFO)
                    sendFileByPath(list!!)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.chat_toolbar_back -> velveVoActivity.clickBack()
            else -> {
            }
        }
    }

    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        chat_input?.keyboardHeight(height)
    }

    /**
     * Overridable hooks with default false. onBubbleClick's result goes back to the list view, a
     * true from onResendClick suppresses the default resend, and the results of the avatar and
     * long-click hooks are not used by the list listener.
     */
    open fun onBubbleClick(message: Message?): Boolean {
        return false
    }

    open fun onBubbleLongClick(message: Message?): Boolean {
        return false
    }

    open fun onResendClick(message: Message?): Boolean {
        return false
    }

    open fun onUserAvatarClick(username: String?): Boolean {
        return false
    }

    /**
     * Empty paths are skipped; each remaining path becomes a separate message.
     */
    private fun sendPictureByPath(pathList: List<String>) {
        for (path in pathList) {
            if (path.isNotEmpty()) {
                sendImageMessage(path)
            }
        }
    }

    private fun sendVideoByPath(pathList: List<String>) {
        for (path in pathList) {
            if (path.isNotEmpty()) {
                sendVideoMessage(path)
            }
        }
    }

    /**
     * Each path is logged before the empty-path check, so skipped entries still appear in the log.
     */
    private fun sendFileByPath(pathList: List<String>) {
        for (path in pathList) {
            LogUtil_d("ChatFragment", "发送选择文件:" + path)
            if (path.isNotEmpty()) {
                sendFileMessage(path)
            }
        }
    }

    /**
     * 发送图片
     */
    private fun sendImageMessage(imagePath: String) {
        // A missing file is logged and dropped without any user feedback.
        LogUtil_d("ChatFragment", "ImagePath:" + imagePath)
        val file = File(imagePath)
        if (!file.exists()) {
            // File Not Found
            LogUtil_d("ChatFragment", "图片不存在")
            return
        }
        // The message is built for conversationId and gets visitor, queue and agent info attached
        // before sending.
        val message = Message.createImageSendMessage(imagePath, true, conversationId)
        attachMessageAttrs(message)
        // Send the message.
        ChatClient.getInstance().chatManager().sendMessage(message)
    }

    /**
     * 发送视频
     */
    private fun sendVideoMessage(videoPath: String) {
        LogUtil_d("ChatFragment", "VideoPath:" + videoPath)
        val file = File(videoPath)
        if (!file.exists()) {
            //File Not Found
            LogUtil_d("ChatFragment", "视频不存在")
            return
        }
        // 1024 * 1024 * 10 = 10,485,760 bytes; any larger video shows a toast and is not sent.
        if (file.length() > 1024 * 1024 * 10) {
            showToast(R.string.chat_temporary_does_not)
            return
        }
        val targetFile: File
        // Writes a micro-size JPEG thumbnail at quality 100 to a timestamp-named file under the
        // SDK image path, then passes its absolute path as the message thumbnail. The length fits
        // in an Int because of the 10 MB limit above.
        val path = PathUtil.getInstance().imagePath
        val fileName = "video" + System.currentTimeMillis()
        targetFile = File(path, fileName)
        try {
            FileOutputStream(targetFile).use { outputStream ->
                val thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND)
                thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            }

            val message = Message.createVideoSendMessage(videoPath, targetFile.absolutePath, file.length().toInt(), conversationId)
            attachMessageAttrs(message)
            // Send the message.
            ChatClient.getInstance().chatManager().sendMessage(message)
        } catch (e: Exception) {
            // Any exception, including one raised while making or writing the thumbnail, is
            // printed and the video is not sent.
            e.printStackTrace()
        }
    }

    /**
     * 发送文件
     */
    private fun sendFileMessage(filePath: String) {
        // As with images, a missing file is logged and no message is sent.
        val file = File(filePath)
        if (!file.exists()) {
            //File Not Found
            LogUtil_d("ChatFragment", "文件不存在")
            return
        }
        val message = Message.createFileSendMessage(filePath, conversationId)
        attachMessageAttrs(message)
        // Send the message.
        ChatClient.getInstance().chatManager().sendMessage(message)
    }

    /**
     * 附加消息属性
     */
    private fun attachMessageAttrs(message: Message) {

        // Attaches each identity that is non-null; a conversation that is not the customer-service
        // one normally carries only the visitor info.
        if(visitorInfo!=null){
            message.addContent(visitorInfo)
        }
        if(queueIdentityInfo!=null){
            message.addContent(queueIdentityInfo)
        }
        if(agentIdentityInfo!=null){
            message.addContent((agentIdentityInfo))
        }

    }

    private fun getPathByUri(uri: Uri): String {
        var path = uri.path
        if (path != null && path.isNotEmpty()) {
            if (path.startsWith("/storage")) {
                return path
            }
            if (path.contains("/storage")) {
                val list = path.split("/storage")
                if (list.size == 2) {
                    path = "/storage" + list[1]
                    return path
                }
            }
        }
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = requireActivity().contentResolver.query(uri, proj, null, null, null)
            var filePath = ""
            if (cursor != null) {
                val column_index = cursor.getColumnIndexOrThrow(proj[0])
                cursor.moveToFirst()
                filePath = cursor.getString(column_index)
                cursor.close()
            }
            return filePath
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

    }

    @SuppressLint("SetTextI18n")
    override fun onInputState(input: String?) {
        // SDK callbacks are posted to the UI thread before touching views; nothing happens if the
        // fragment has no activity. Example: title "Support" and input "abc" gives
        // "Support(abc...)"; a null input restores "Support".
        activity?.runOnUiThread {
            if (chat_toolbar_title is TextView) {
                if (input != null) {
                    (chat_toolbar_title as TextView).text =
                        StringBuilder().append(if (toolbar_title != null) toolbar_title else "").append("(").append(input).append("...)").toString()
                } else {
                    (chat_toolbar_title as TextView).text = StringBuilder().append(if (toolbar_title != null) toolbar_title else "").toString()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun waitCount(num: Int) {
        // A count above 0 appends the formatted chat_current_wait_count string in parentheses; 0
        // or less restores the plain title.
        activity?.runOnUiThread {
            if (chat_toolbar_title is TextView) {
                if (num > 0) {
                    (chat_toolbar_title as TextView).text = StringBuilder().append(if (toolbar_title != null) toolbar_title else "").append("(${getString(R.string.chat_current_wait_count,num)})").toString()
                } else {
                    (chat_toolbar_title as TextView).text = StringBuilder().append(if (toolbar_title != null) toolbar_title else "").toString()
                }
            }
        }
    }

    /**
     * Only messages whose sender equals this conversation's ID refresh the list and vibrate. Each
     * matching message triggers its own refresh, so three matching messages scroll to the last
     * item three times.
     */
    override fun onMessage(msgs: MutableList<Message>?) {
        for (msg in msgs!!) {
            LogUtil_d("ChatFragment", "form:" + msg.from() + "-time:" + msg.messageTime())
            if (msg.from() != null &&
                msg.from() == conversationId
            ) {
                LogUtil_d("ChatFragment", "收到当前会话消息")
                chat_message?.refreshSelectLast()
                ChatProvider.getInstance().notifier.vibrate(msg)
            }
        }
    }

    /**
     * Both sent and status-update callbacks redraw the list so message states stay current.
     */
    override fun onMessageSent() {
        LogUtil_d("ChatFragment", "ChatFragment-onMessageSent")
        chat_message?.refresh()
    }

    override fun onCmdMessage(msgs: MutableList<Message>?) {
        LogUtil_d("ChatFragment", "ChatFragment-onCmdMessage")
    }

    override fun onMessageStatusUpdate() {
        LogUtil_d("ChatFragment", "ChatFragment-onMessageStatusUpdate")
        chat_message?.refresh()
    }

}
