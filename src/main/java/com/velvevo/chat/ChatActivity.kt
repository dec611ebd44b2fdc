/*
 * Hosts a single chat screen. onCreate inflates the layout and records whether the launch came
 * from a notification. doTimeTask puts the configured chat fragment into the container, passing
 * the intent extras as its arguments. Back first collapses the fragment's input panel before
 * handing off to a shared back handler.
 */
package com.velvevo.chat

import android.os.Bundle

open class ChatActivity : ChatBaseActivity() {

    init {
        //是否自动处理软键盘
        //使用时,需要根据界面情况设置当前Activity是否自动点击空白处销毁键盘
        IS_AUTO_HIDE_SOFT_INPUT = false
    }

    var chatFragment = ChatConstant.CHAT_FRAGMENT
    //是否从通知栏进入聊天界面
    var isFromNotice = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chat_activity)
        isFromNotice = intent.getBooleanExtra("activity_from_notice", isFromNotice)
    }

    override fun doTimeTask() {
        chatFragment.arguments = intent.extras
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.chat_container, chatFragment)
        transaction.commit()
    }

    //点击左上角-关闭
    override fun clickBack() {
        //输入界面在没有关闭时
        //首先需要执行关闭操作
        if (!chatFragment.chat_input!!.resetView()) {
            // Reached only when resetView returns false, meaning the input panel had nothing open
            // to close. If no handler is set, the safe call does nothing.
            ChatConstant.CHAT_CLICK_BACK?.clickBack(this, isFromNotice)
        }
    }

}
