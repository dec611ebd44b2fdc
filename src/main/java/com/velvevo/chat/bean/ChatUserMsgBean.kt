package com.velvevo.chat.bean

import com.hyphenate.helpdesk.model.VisitorInfo

/**
 * 聊天用户信息，vistorInfo 随每条发出的消息带给客服
 */
data class ChatUserMsgBean(val vistorInfo: VisitorInfo?)
