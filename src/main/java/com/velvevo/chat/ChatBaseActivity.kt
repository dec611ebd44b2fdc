/*
 * Applies the chat theme, reads chat_statusBar_bg from it (0 if unset), recycles the array and
 * passes that colour to changeLightBar.
 */
package com.velvevo.chat

import android.os.Bundle

import com.velvevo.pub.VelveVoActivity

open class ChatBaseActivity : VelveVoActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(ChatConstant.CHAT_THEME)
        val array = theme.obtainStyledAttributes(intArrayOf(R.attr.chat_statusBar_bg))
        val color = array.getColor(0, 0)
        array.recycle()
        changeLightBar(color)
    }

}
