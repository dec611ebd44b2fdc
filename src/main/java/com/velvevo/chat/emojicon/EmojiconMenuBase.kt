/*
 * The base class for emoji menus. It stores the one listener that subclasses notify.
 */
package com.velvevo.chat.emojicon

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.hyphenate.helpdesk.emojicon.Emojicon

/**
 * 表情菜单基类，持有表情点击监听
 */
open class EmojiconMenuBase(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * This stays null until setEmojiconMenuListener runs, and calls through listener?. skip the
     * notice until then.
     */
    protected var listener: EmojiconMenuListener? = null

    fun setEmojiconMenuListener(listener: EmojiconMenuListener) {
        this.listener = listener
    }

    interface EmojiconMenuListener {
        /**
         * 点击了表情，普通表情和大表情都从这里回调，按 emojicon.type 区分
         */
        fun onExpressionClicked(emojicon: Emojicon?)

        /**
         * 点击了删除键
         */
        fun onDeleteImageClicked()
    }
}
