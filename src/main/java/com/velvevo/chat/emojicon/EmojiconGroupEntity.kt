package com.velvevo.chat.emojicon

import com.hyphenate.helpdesk.emojicon.Emojicon

/**
 * 一组表情：icon 为分组标签的图标，-1 表示没有图标（在线表情包）
 */
class EmojiconGroupEntity(val icon: Int, val emojiconList: List<Emojicon>, val type: Emojicon.Type = Emojicon.Type.NORMAL) {
    // 分组名称，显示在分组标签上
    var name: String? = null
}
