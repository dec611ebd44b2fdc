/*
 * Provides the default emoji group as 24 Unicode characters. Each getData call builds a new array
 * of Emojicon objects with icon 0.
 */
package com.velvevo.chat.emojicon

import com.hyphenate.helpdesk.emojicon.Emojicon

/**
 * 默认表情：Unicode 表情字符，输入框和消息里按文字显示，不需要图片
 */
object DefaultEmojiconData {

    private val emojiTexts = arrayOf(
            "😀", "😁", "😂", "😊", "😍", "😘", "😜", "😎",
            "🤔", "😅", "😭", "😡", "😱", "😴", "😷", "🙏",
            "👍", "👎", "👌", "👏", "💪", "🌹", "🎉", "❤"
    )

    fun getData(): Array<Emojicon> {
        // 没有图标资源，icon 为 0
        return Array(emojiTexts.size) { Emojicon(0, emojiTexts[it]) }
    }
}
