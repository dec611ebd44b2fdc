/*
 * Turns emoji text into a Spannable, unchanged, since the default emojis are plain Unicode text.
 */
package com.velvevo.chat

import android.content.Context
import android.text.Spannable
import android.text.SpannableString

object ChatSmileUtil {

    /**
     * 表情文字转为可追加到输入框的文字。默认表情是 Unicode 字符（见 DefaultEmojiconData），
     * 系统字体直接显示，所以文字原样返回；null 返回空文字
     */
    fun getSmiledText(context: Context, text: String?): Spannable {
        return SpannableString(text ?: "")
    }
}
