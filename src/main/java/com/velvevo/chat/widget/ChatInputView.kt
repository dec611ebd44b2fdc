/*
 * Provides a chat input bar that sends text and voice messages through ChatClient's chat manager,
 * and opens pickers for camera, picture, video and file. The emoji panel, the extension menu and
 * the recorder share one slot under the text box. A spacer layout, input_keyboard, takes the soft
 * keyboard's height, so a panel can stand in the keyboard's place without the content jumping. The
 * host must set hostFragment before any picker is used, because all four pickers start from it
 * with request codes 1 to 4. The host also reports soft keyboard heights through keyboardHeight,
 * which keeps the spacer and the panels in step.
 */
package com.velvevo.chat.widget

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.velvevo.chat.ChatConstant
import com.velvevo.chat.ChatSmileUtil
import com.velvevo.chat.R
import com.velvevo.chat.emojicon.DefaultEmojiconData
import com.velvevo.chat.emojicon.EmojiconGroupEntity
import com.velvevo.chat.emojicon.EmojiconMenu
import com.velvevo.chat.emojicon.EmojiconMenuBase
import com.velvevo.chat.extend.ExtendMenu
import com.velvevo.chat.recorder.RecorderMenu
import com.velvevo.chat.util.CommonUtils
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PermissionCallback
import com.velvevo.pub.util.checkPermission
import com.velvevo.pub.util.retScreenHeightPx
import com.velvevo.pub.util.showToast
import com.hyphenate.chat.ChatClient
import com.hyphenate.chat.Message
import com.hyphenate.helpdesk.emojicon.Emojicon
import com.hyphenate.helpdesk.manager.EmojiconManager
import com.hyphenate.helpdesk.model.AgentIdentityInfo
import com.hyphenate.helpdesk.model.QueueIdentityInfo
import com.hyphenate.helpdesk.model.VisitorInfo
import com.hyphenate.util.PathUtil
import com.leon.lfilepickerlibrary.FilePicker
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.SelectionCreator

import java.io.File

class ChatInputView : LinearLayout, View.OnClickListener, EmojiconMenuBase.EmojiconMenuListener,
        EmojiconManager.EmojiconManagerDelegate, RecorderMenu.AudioFinishRecorderListener {

    /**
     * Cast from the view's context, so inflating this view with a context that is not an Activity
     * throws ClassCastException. Only its decor view's window token is used, to hide the keyboard.
     */
    private val mActivity: Activity
    private val mInputManager: InputMethodManager
    /**
     * Must be assigned before the camera, picture, video or file pickers run, or lateinit access
     * throws; each picker launches from this fragment, so results are delivered to it.
     */
    lateinit var hostFragment: Fragment
    /**
     * Optional; every call site checks isInitialized first, so leaving it unset only skips the
     * callbacks.
     */
    lateinit var chatInputMenuListener: ChatInputListener
    /**
     * Passed as the target when text and voice messages are created.
     */
    var conversationId: String? = null
    /**
     * Set by keyboardHeight(), true for a nonzero height and false for zero; resetView reads it to
     * report whether the keyboard was open.
     */
    private var isShowKeyboard: Boolean = false
    /**
     * Holds the first nonzero height given to keyboardHeight() and never changes after that; 0
     * means no height has been reported yet.
     */
    private var keyboardHeight: Int = 0

    /**
     * Each of these three, when not null, is added to every outgoing text and voice message by
     * attachMessageAttrs.
     */
    var visitorInfo: VisitorInfo?=null
    var queueIdentityInfo: QueueIdentityInfo?=null
    var agentIdentityInfo: AgentIdentityInfo?=null
    /**
     * Parallel to extendItemDrawables and extendItemResIds: entry i of each array makes up one
     * menu item.
     */
    private var extendItemNames = intArrayOf(R.string.chat_attach_take_pic, R.string.chat_attach_picture,
            R.string.chat_attach_video, R.string.chat_attach_file)
    private var extendItemDrawables = intArrayOf(R.drawable.chat_layer_menu_take_pic, R.drawable.chat_layer_menu_pic,
            R.drawable.chat_layer_menu_video, R.drawable.chat_layer_menu_file)
    /**
     * Fixed ids, unlike the two arrays above, so replacement names and drawables from
     * changeExtendItem are paired by index with these ids.
     */
    private val extendItemResIds = intArrayOf(R.id.chat_menu_take_pic, R.id.chat_menu_pic,
            R.id.chat_menu_video, R.id.chat_menu_file)
    /**
     * Defaults used by the one-argument constructor; the XML constructor may override them from
     * styleable attributes.
     */
    private var emojiconColumns: Int = 7
    private var bigEmojiconColumns: Int = 4
    private var extendColumns: Int = 4

    /**
     * The layout must be inflated before any findViewById call below. The emoji menu is built
     * before the extend menu, and the recorder delegate is registered last. Property initializers,
     * including extendMenuItemClickListener, run before this body, so the menu built here already
     * has that listener.
     */
    constructor(context: Context?) : super(context) {
        mActivity = getContext() as Activity
        mInputManager = getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Refreshes the manager's emoji package list. Groups that exist then are added by
        // initEmojicon, and later changes arrive through onEmojiconChanged.
        ChatClient.getInstance().emojiconManager().reflesh() // 更新emojiconGroup列表
        LayoutInflater.from(getContext()).inflate(R.layout.chat_widget_input, this)
        findViewById<ImageView>(R.id.input_emojicon).setOnClickListener(this)
        initEmojicon()
        // 输入监听
        findViewById<EditText>(R.id.input_text).addTextChangedListener(object : TextWatcher {
            // Swaps the send button for the extend button. Empty text hides send (GONE) and shows
            // extend. Any text shows send and makes extend INVISIBLE, so extend keeps its layout
            // space.
            override fun afterTextChanged(s: Editable?) {
                if (findViewById<EditText>(R.id.input_text).text.toString().isEmpty()) {
                    findViewById<TextView>(R.id.input_send).visibility = View.GONE
                    findViewById<ImageView>(R.id.input_extend).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.input_send).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.input_extend).visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // 注册消息发送监听
        findViewById<TextView>(R.id.input_send).setOnClickListener(this)
        // 注册扩展菜单显示监听
        findViewById<ImageView>(R.id.input_extend).setOnClickListener(this)
        // 加载drawable资源
        initDrawableRes()
        // 初始化扩展菜单
        initExtendEenu()
        // 点击显示语音输入监听
        findViewById<ImageView>(R.id.input_recorder).setOnClickListener(this)
        // 录音发送语音消息监听
        findViewById<RecorderMenu>(R.id.input_recorder_menu).setAudioFinishRecorderListener(this)
        // 注册emojicon表情更新监听
        ChatClient.getInstance().emojiconManager().addDelegate(this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // A null context throws here. Attributes missing from the XML keep the current field
        // values. They are read first, as the menus below are built with them.
        val array = context!!.obtainStyledAttributes(attrs, R.styleable.ChatInputView)
        emojiconColumns = array.getInt(R.styleable.ChatInputView_emojiconColumns, emojiconColumns)
        bigEmojiconColumns = array.getInt(R.styleable.ChatInputView_bigEmojiconColumns, bigEmojiconColumns)
        extendColumns = array.getInt(R.styleable.ChatInputView_extendColumns, extendColumns)
        array.recycle()
        mActivity = getContext() as Activity
        mInputManager = getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        ChatClient.getInstance().emojiconManager().reflesh() // 更新emojiconGroup列表
        LayoutInflater.from(getContext()).inflate(R.layout.chat_widget_input, this)
        findViewById<ImageView>(R.id.input_emojicon).setOnClickListener(this)
        initEmojicon()
        // 输入监听
        findViewById<EditText>(R.id.input_text).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (findViewById<EditText>(R.id.input_text).text.toString().isEmpty()) {
                    findViewById<TextView>(R.id.input_send).visibility = View.GONE
                    findViewById<ImageView>(R.id.input_extend).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.input_send).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.input_extend).visibility = View.INVISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // 注册消息发送监听
        findViewById<TextView>(R.id.input_send).setOnClickListener(this)
        // 注册扩展菜单显示监听
        findViewById<ImageView>(R.id.input_extend).setOnClickListener(this)
        // 加载drawable资源
        initDrawableRes()
        // 初始化扩展菜单
        initExtendEenu()
        // 点击显示语音输入监听
        findViewById<ImageView>(R.id.input_recorder).setOnClickListener(this)
        // 录音发送语音消息监听
        findViewById<RecorderMenu>(R.id.input_recorder_menu).setAudioFinishRecorderListener(this)
        // 注册emojicon表情更新监听
        ChatClient.getInstance().emojiconManager().addDelegate(this)
    }

    /**
     * Used for XML inflation, and it goes through the three-argument constructor, so XML
     * attributes apply; the one-argument constructor reads none and keeps 7, 4 and 4.
     */
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, -1)

    /**
     * 初始化emojicon表情
     */
    private fun initEmojicon() {
        // The built-in group always comes first, from DefaultEmojiconData with this drawable as
        // its tab icon. Packages from the manager are appended afterwards as big-expression
        // groups.
        val emojiconGroupResId = R.drawable.chat_e_e_1
        val emojiconData = DefaultEmojiconData.getData()
        val emojiconList = emojiconData.asList<Emojicon>()
        val defaultEmojiconGroup = EmojiconGroupEntity(emojiconGroupResId, emojiconList)
        defaultEmojiconGroup.name = getContext().getString(R.string.chat_emojicon_text_default)
        val groupList = ArrayList<EmojiconGroupEntity>()
        groupList.add(defaultEmojiconGroup)
        // Column counts must be set before this call, which is why the XML constructor reads its
        // attributes first.
        findViewById<EmojiconMenu>(R.id.input_emojicon_menu).init(groupList, this.emojiconColumns, this.bigEmojiconColumns)
        findViewById<EmojiconMenu>(R.id.input_emojicon_menu).setEmojiconMenuListener(this)
        initOnlineEmojiconGroupList()
    }

    /**
     * 初始化扩展菜单
     */
    private fun initExtendEenu() {
        // Columns are set before items are registered so that the grid lays them out with the
        // configured count.
        findViewById<ExtendMenu>(R.id.input_extend_menu).setNumColumns(extendColumns)
        setExtendMenuData()
    }

    /**
     * Items keep the listener they were registered with, so the list is cleared and every item is
     * registered again with the new one.
     */
    fun setExtendItemClickListener(itemClickListener: ExtendMenu.ExtendMenuItemClickListener) {
        this.extendMenuItemClickListener = itemClickListener
        findViewById<ExtendMenu>(R.id.input_extend_menu).itemModels.clear()
        setExtendMenuData()
    }

    /**
     * A null argument keeps the current value. The loop in setExtendMenuData runs over
     * itemNames.size, so the drawable array and the fixed id array need at least that many
     * entries, or indexing throws.
     */
    fun changeExtendItem(itemNames: IntArray?, itemDrawables: IntArray?, itemClickListener: ExtendMenu.ExtendMenuItemClickListener?) {
        if (itemNames != null) {
            this.extendItemNames = itemNames
        }
        if (itemDrawables != null) {
            this.extendItemDrawables = itemDrawables
        }
        if (itemClickListener != null) {
            this.extendMenuItemClickListener = itemClickListener
        }
        findViewById<ExtendMenu>(R.id.input_extend_menu).itemModels.clear()
        setExtendMenuData()
    }

    /**
     * 扩展菜单监听
     */
    private var extendMenuItemClickListener: ExtendMenu.ExtendMenuItemClickListener = object : ExtendMenu.ExtendMenuItemClickListener {
        override fun onExtendMenuItemClick(itemId: Int, view: View?) {
            if (this@ChatInputView::chatInputMenuListener.isInitialized) {
                chatInputMenuListener.onExtendMenuItemClick(itemId)
            }
            when (itemId) {
                // The camera opens only after the CAMERA permission is granted; if it is denied, a
                // toast is shown and nothing else happens.
                R.id.chat_menu_take_pic -> checkPermission(context, arrayOf(Manifest.permission.CAMERA), object : PermissionCallback() {
                    override fun onGranted() {
                        super.onGranted()
                        fromCamera()
                    }

                    override fun onDenied(result: Int) {
                        super.onDenied(result)
                        showToast("未授予照相机权限")
                    }
                })
                R.id.chat_menu_pic -> fromPicture()
                R.id.chat_menu_video -> fromVideo()
                R.id.chat_menu_file -> fromFile()
            }
        }
    }

    /**
     * 设置扩展菜单
     */
    private fun setExtendMenuData() {
        // An empty names array makes the range 0..-1, so nothing is registered and the adapter is
        // still refreshed.
        val length = extendItemNames.size
        for (i in 0..(length - 1)) {
            findViewById<ExtendMenu>(R.id.input_extend_menu).registerMenuItem(extendItemNames[i], extendItemDrawables[i], extendItemResIds[i], extendMenuItemClickListener)
        }
        (findViewById<ExtendMenu>(R.id.input_extend_menu).adapter as ArrayAdapter<*>).notifyDataSetChanged()
    }

    /**
     * 加载drawable资源
     */
    private fun initDrawableRes() {
        // A value of -1 means not configured, and the drawable from the layout stays.
        if (ChatConstant.CHAT_DRAWABLE_EXTEND_OPEN != -1) {
            findViewById<ImageView>(R.id.input_extend).setImageResource(ChatConstant.CHAT_DRAWABLE_EXTEND_OPEN)
        }
        if (ChatConstant.CHAT_DRAWABLE_RECORDER != -1) {
            findViewById<ImageView>(R.id.input_recorder).setImageResource(ChatConstant.CHAT_DRAWABLE_RECORDER)
        }
        if (ChatConstant.CHAT_DRAWABLE_SMILE != -1) {
            findViewById<ImageView>(R.id.input_emojicon).setImageResource(ChatConstant.CHAT_DRAWABLE_SMILE)
        }
    }

    /**
     * A null view throws at v!!. Each panel branch turns its own panel on and turns off the other
     * two, so at most one of recorder, emoji and extend stays open after a click.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            // Voice mode toggles only once RECORD_AUDIO is granted. Leaving voice mode restores
            // the text box and opens the keyboard. Entering it hides the text box, both panels and
            // the keyboard.
            R.id.input_recorder -> checkPermission(context, arrayOf(Manifest.permission.RECORD_AUDIO), object : PermissionCallback() {
                override fun onGranted() {
                    super.onGranted()
                    if (findViewById<RecorderMenu>(R.id.input_recorder_menu).visibility == View.VISIBLE) {
                        findViewById<ImageView>(R.id.input_recorder).setImageResource(ChatConstant.CHAT_DRAWABLE_RECORDER)
                        findViewById<RecorderMenu>(R.id.input_recorder_menu).visibility = View.GONE
                        findViewById<EditText>(R.id.input_text).visibility = View.VISIBLE
                        openKeyBoard()
                    } else {
                        findViewById<ImageView>(R.id.input_recorder).setImageResource(ChatConstant.CHAT_DRAWABLE_KEYBOARD)
                        findViewById<RecorderMenu>(R.id.input_recorder_menu).visibility = View.VISIBLE
                        findViewById<EditText>(R.id.input_text).visibility = View.GONE
                        findViewById<ImageView>(R.id.input_extend).setImageResource(ChatConstant.CHAT_DRAWABLE_EXTEND_OPEN)
                        findViewById<ImageView>(R.id.input_emojicon).setImageResource(ChatConstant.CHAT_DRAWABLE_SMILE)
                        findViewById<ExtendMenu>(R.id.input_extend_menu).visibility = View.GONE
                        findViewById<EmojiconMenu>(R.id.input_emojicon_menu).visibility = View.GONE
                        hideKeyBoard()
                        // With both panels now GONE, passing 0 collapses the spacer and marks the
                        // keyboard as hidden.
                        keyboardHeight(0)
                    }
                }

                override fun onDenied(result: Int) {
                    super.onDenied(result)
                    showToast("未授予录音权限")
                }
            })
            R.id.input_emojicon -> {
                // When the emoji panel is open, this only swaps the icon back and opens the
                // keyboard. The panel itself is hidden when keyboardHeight receives a nonzero
                // height.
                if (findViewById<EmojiconMenu>(R.id.input_emojicon_menu).visibility == View.VISIBLE) {
                    findViewById<ImageView>(R.id.input_emojicon).setImageResource(ChatConstant.CHAT_DRAWABLE_SMILE)
                    openKeyBoard()
                } else {
                    findViewById<ImageView>(R.id.input_recorder).setImageResource(ChatConstant.CHAT_DRAWABLE_RECORDER)
                    findViewById<RecorderMenu>(R.id.input_recorder_menu).visibility = View.GONE
                    findViewById<EditText>(R.id.input_text).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.input_text).requestFocus()
                    findViewById<EditText>(R.id.input_text).isCursorVisible = true
                    findViewById<RecorderMenu>(R.id.input_recorder_menu).visibility = View.GONE
                    findViewById<ImageView>(R.id.input_extend).setImageResource(ChatConstant.CHAT_DRAWABLE_EXTEND_OPEN)
                    findViewById<ExtendMenu>(R.id.input_extend_menu).visibility = View.GONE
                    findViewById<ImageView>(R.id.input_emojicon).setImageResource(ChatConstant.CHAT_DRAWABLE_KEYBOARD)
                    findViewById<EmojiconMenu>(R.id.input_emojicon_menu).visibility = View.VISIBLE
                    // Sizes the spacer to the stored keyboard height, or to a third of the screen
                    // until one is known. For example, on a 1920 px screen it is 640 px. The
                    // keyboard is hidden after the panel is shown.
                    changeKeyboardHeight(if (keyboardHeight == 0) retScreenHeightPx() / 3 else keyboardHeight)
                    hideKeyBoard()
                }
            }
            R.id.input_extend -> {
                if (findViewById<ExtendMenu>(R.id.input_extend_menu).visibility == View.VISIBLE) {
                    // Closing the extend menu collapses the spacer and, unlike the emoji branch,
                    // does not reopen the keyboard.
                    changeKeyboardHeight(0)
                    findViewById<ImageView>(R.id.input_extend).setImageResource(ChatConstant.CHAT_DRAWABLE_EXTEND_OPEN)
                    findViewById<ExtendMenu>(R.id.input_extend_menu).visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.input_recorder).setImageResource(ChatConstant.CHAT_DRAWABLE_RECORDER)
                    findViewById<RecorderMenu>(R.id.input_recorder_menu).visibility = View.GONE
                    findViewById<EditText>(R.id.input_text).visibility = View.VISIBLE
                    // The cursor is hidden while the extend menu is open, whereas the emoji branch
                    // shows it so that inserted emoji land at a visible cursor.
                    findViewById<EditText>(R.id.input_text).isCursorVisible = false
                    findViewById<RecorderMenu>(R.id.input_recorder_menu).visibility = View.GONE
                    findViewById<ImageView>(R.id.input_emojicon).setImageResource(ChatConstant.CHAT_DRAWABLE_SMILE)
                    findViewById<EmojiconMenu>(R.id.input_emojicon_menu).visibility = View.GONE
                    findViewById<ImageView>(R.id.input_extend).setImageResource(ChatConstant.CHAT_DRAWABLE_EXTEND_CLOSE)
                    findViewById<ExtendMenu>(R.id.input_extend_menu).visibility = View.VISIBLE
                    changeKeyboardHeight(if (keyboardHeight == 0) retScreenHeightPx() / 3 else keyboardHeight)
                    hideKeyBoard()
                }
            }
            R.id.input_send -> sendText()
        }
    }

    /**
     * Called with the soft keyboard's current height, 0 meaning it was hidden. For example: 800
     * first stores 800; a later 750 still sizes the spacer to 800; 0 keeps 800 and collapses the
     * spacer only when both panels are GONE.
     */
    fun keyboardHeight(height: Int) {
        LogUtil_d("VelveVoChatInputView", "keyboardHeight=" + height)
        if (keyboardHeight == 0) {
            keyboardHeight = height
        }
        if (height == 0) {
            isShowKeyboard = false
            // An open panel keeps the spacer when the keyboard goes away, so the panel is not
            // squeezed to zero height.
            if (findViewById<EmojiconMenu>(R.id.input_emojicon_menu).visibility == View.GONE
                    && findViewById<ExtendMenu>(R.id.input_extend_menu).visibility == View.GONE) {
                changeKeyboardHeight(0)
                findViewById<EditText>(R.id.input_text).isCursorVisible = false
            }
        } else {
            // A shown keyboard takes over the slot, so all three panels are hidden and their icons
            // reset.
            isShowKeyboard = true
            findViewById<EditText>(R.id.input_text).isCursorVisible = true
            changeKeyboardHeight(keyboardHeight)
            findViewById<ExtendMenu>(R.id.input_extend_menu).visibility = View.GONE
            findViewById<EmojiconMenu>(R.id.input_emojicon_menu).visibility = View.GONE
            findViewById<RecorderMenu>(R.id.input_recorder_menu).visibility = View.GONE
            findViewById<ImageView>(R.id.input_extend).setImageResource(ChatConstant.CHAT_DRAWABLE_EXTEND_OPEN)
            findViewById<ImageView>(R.id.input_emojicon).setImageResource(ChatConstant.CHAT_DRAWABLE_SMILE)
            findViewById<ImageView>(R.id.input_recorder).setImageResource(ChatConstant.CHAT_DRAWABLE_RECORDER)
        }
    }

    /**
     * Closes the keyboard, the spacer and both panels, but leaves the recorder as it is. It
     * returns whether the keyboard or either panel was open, checked before anything is closed, so
     * the caller can tell whether this call closed anything.
     */
    fun resetView(): Boolean {
        val needOption = isShowKeyboard || findViewById<EmojiconMenu>(R.id.input_emojicon_menu).visibility == View.VISIBLE
                || findViewById<ExtendMenu>(R.id.input_extend_menu).visibility == View.VISIBLE
        hideKeyBoard()
        changeKeyboardHeight(0)
        findViewById<ExtendMenu>(R.id.input_extend_menu).visibility = View.GONE
        findViewById<EmojiconMenu>(R.id.input_emojicon_menu).visibility = View.GONE
        findViewById<ImageView>(R.id.input_extend).setImageResource(ChatConstant.CHAT_DRAWABLE_EXTEND_OPEN)
        findViewById<ImageView>(R.id.input_emojicon).setImageResource(ChatConstant.CHAT_DRAWABLE_SMILE)
        findViewById<EditText>(R.id.input_text).isCursorVisible = false
        return needOption
    }

    /**
     * Assigning layoutParams back, rather than only changing the height field, makes the view
     * request a new layout.
     */
    private fun changeKeyboardHeight(height: Int) {
        val params = findViewById<LinearLayout>(R.id.input_keyboard).layoutParams as LinearLayout.LayoutParams
        params.height = height
        findViewById<LinearLayout>(R.id.input_keyboard).layoutParams = params
    }

    /***
     * 隐藏软键盘
     */
    private fun hideKeyBoard() {
        // 隐藏软键盘
        mInputManager.hideSoftInputFromWindow(mActivity.window.decorView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /***
     * 打开软键盘
     */
    private fun openKeyBoard() {
        // 请求获得焦点
        findViewById<EditText>(R.id.input_text).requestFocus()
        // 显示软键盘
        mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * 录音完成回调
     */
    override fun onFinish(seconds: Float, filePath: String?) {
        // A null or empty path sends nothing. The duration is truncated, with a floor of 1: 0.4 s
        // and 1.0 s send 1, and 3.7 s sends 3.
        if (filePath?.isNotEmpty() == true) {
            val voiceSendMessage = Message.createVoiceSendMessage(filePath, if (seconds > 1) seconds.toInt() else 1, conversationId)
            attachMessageAttrs(voiceSendMessage)
            ChatClient.getInstance().chatManager().sendMessage(voiceSendMessage)
        }
    }

    /**
     * 表情选择回调
     */
    override fun onExpressionClicked(emojicon: Emojicon?) {
        // Normal emoji are appended to the text box as smiley-rendered text. Big expressions are
        // not inserted and only reach chatInputMenuListener; any other type is ignored.
        if (emojicon == null) {
            return
        }
        if (emojicon.type == Emojicon.Type.NORMAL) {
            val emojiText = emojicon.emojiText
            val str = ChatSmileUtil.getSmiledText(getContext(), emojiText)
            findViewById<EditText>(R.id.input_text).append(str)
        } else if (emojicon.type == Emojicon.Type.BIG_EXPRESSION) {
            if (this@ChatInputView::chatInputMenuListener.isInitialized) {
                chatInputMenuListener.onBigExpressionClicked(emojicon)
            }
        }
    }

    override fun onDeleteImageClicked() {
        // Nothing is sent on empty text. Otherwise a single DEL key-down event, flagged as coming
        // from the soft keyboard, makes the EditText delete as a backspace press would.
        if (findViewById<EditText>(R.id.input_text).text.toString().isEmpty()) {
            return
        }
        val event = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD or KeyEvent.FLAG_KEEP_TOUCH_MODE)
        findViewById<EditText>(R.id.input_text).dispatchKeyEvent(event)
    }

    override fun onEmojiconChanged() {
        // The menu is disabled while online groups are added and enabled again afterwards.
        findViewById<EmojiconMenu>(R.id.input_emojicon_menu).isEnabled = false
        initOnlineEmojiconGroupList()
        findViewById<EmojiconMenu>(R.id.input_emojicon_menu).isEnabled = true
    }

    /**
     * Locks this view, and also the manager's package list while iterating it, so that iteration
     * does not overlap other code holding either lock. Each package becomes one BIG_EXPRESSION
     * group with no drawable resource (-1), named after the package.
     */
    @Synchronized
    private fun initOnlineEmojiconGroupList() {
        val emojiconManager = ChatClient.getInstance().emojiconManager()
        val emojiconPackages = emojiconManager.emojiPackagesList
        if (emojiconPackages.size > 0) {
            synchronized(emojiconPackages, {
                for (emojiPackage in emojiconPackages) {
                    val group = EmojiconGroupEntity(-1, emojiconManager.getEmojiconList(emojiPackage), Emojicon.Type.BIG_EXPRESSION)
                    group.name = emojiPackage.packageName
                    findViewById<EmojiconMenu>(R.id.input_emojicon_menu).addEmojiconGroup(group)
                }
            })
        }
    }

    override fun onDetachedFromWindow() {
        LogUtil_d("VelveVoChatInputView", "onDetachedFromWindow")
        // 移除emojicon表情更新监听
        ChatClient.getInstance().emojiconManager().removeDelegate(this)
        super.onDetachedFromWindow()
    }

    internal fun fromCamera() {
        if (!CommonUtils.isExitsSdcard()) {
            showToast(R.string.chat_sd_card_not_exist)
            return
        }
        try {
            // The file name is the current user name plus the current time in milliseconds, with
            // .jpg appended, inside the image directory from PathUtil.
            val file = File(PathUtil.getInstance().imagePath, ChatClient.getInstance().currentUserName() + System.currentTimeMillis() + ".jpg")
            // The absolute path is recorded in CAMERA_FILE_PATH before the camera activity starts.
            CAMERA_FILE_PATH = file.absolutePath
            LogUtil_d("VelveVoChatInputView", "cameraFilePath=" + CAMERA_FILE_PATH)
            // The image directory is created if it is missing, so the camera app has somewhere to
            // write.
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                takePictureIntent.putExtra("output", Uri.fromFile(file))
            } else {
                takePictureIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                val uri = FileProvider.getUriForFile(context.applicationContext, context.packageName + ".FileProvider", file)
                takePictureIntent.putExtra("output", uri)
            }
            hostFragment.startActivityForResult(takePictureIntent, 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    internal fun fromPicture() {
        // Single-image selection in portrait, launched from hostFragment with request code 2.
        val selectionSpecCreator: SelectionCreator = Matisse.from(hostFragment)
                .choose(MimeType.ofImage())
                .changeStatusBarTextColor(true)
                .maxSelectable(1)
                .showSingleMediaType(true)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .autoHideToolbarOnSingleTap(true)
        // The picker's theme is applied only when a style is configured; -1 keeps the library
        // default.
        if (ChatConstant.CHAT_SELECT_MEDIA_STYLE != -1) {
            selectionSpecCreator.theme(ChatConstant.CHAT_SELECT_MEDIA_STYLE)
        }
        selectionSpecCreator.forResult(2)
    }

    internal fun fromVideo() {
        // The video counterpart of fromPicture, with request code 3.
        val selectionSpecCreator: SelectionCreator = Matisse.from(hostFragment)
                .choose(MimeType.ofVideo())
                .maxSelectable(1)
                .changeStatusBarTextColor(true)
                .showSingleMediaType(true)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .autoHideToolbarOnSingleTap(true)
        if (ChatConstant.CHAT_SELECT_MEDIA_STYLE != -1) {
            selectionSpecCreator.theme(ChatConstant.CHAT_SELECT_MEDIA_STYLE)
        }
        selectionSpecCreator.forResult(3)
    }

    internal fun fromFile() {
        val filePicker = FilePicker()
        // A single-file picker launched from hostFragment with request code 4; a theme is applied
        // only when CHAT_SELECT_FILE_STYLE is not -1.
        val filePickerCreator: FilePicker = filePicker.withSupportFragment(hostFragment)
                .withRequestCode(4)
                .withChangeStatusBarTextColor(true)
                .withMaxNum(1)
                .withTitle("选择文件")
                .withTitleColor("#000000")
                .withIsGreater(true)
                .withFileSize(0)
        if (ChatConstant.CHAT_SELECT_FILE_STYLE != -1) {
            filePickerCreator.withTheme(ChatConstant.CHAT_SELECT_FILE_STYLE)
        }
        filePickerCreator.start()
    }

    /**
     * 发送文本消息
     */
    private fun sendText() {
        // Text over 1500 characters stays in the box, unsent, with a toast.
        val content = findViewById<EditText>(R.id.input_text).text.toString()
        // The limit is checked before the box is cleared, so text over the limit is kept for
        // editing.
        if (content.length > 1500) {
            showToast(R.string.chat_msg_content_beyond_limit)
            return
        }
        // The box is cleared before the empty check, so clicking send with empty text also leaves
        // it empty and sends nothing.
        findViewById<EditText>(R.id.input_text).setText("")
        if (content.isEmpty()) {
            return
        }
        // The listener is told before the message is built and sent, and the message is sent
        // whether or not a listener is set.
        if (this@ChatInputView::chatInputMenuListener.isInitialized) {
            chatInputMenuListener.onSendMessage(content)
        }
        val message = Message.createTxtSendMessage(content, conversationId)
        attachMessageAttrs(message)
        // send message
        ChatClient.getInstance().chatManager().sendMessage(message)
    }

    /**
     * Adds each identity object that is not null, in the order visitor, queue and agent; null ones
     * are skipped.
     */
    private fun attachMessageAttrs(message: Message) {
        visitorInfo?.apply {
            message.addContent(this)
        }
        queueIdentityInfo?.apply {
            message.addContent(this)
        }
        agentIdentityInfo?.apply {
            message.addContent(this)
        }
    }
}
