package com.velvevo.chat

//传递参数key
const val BUNDLE_CHAT_CONVERSATION_ID = "conversation_id"
//每页查询历史记录条数
const val CHAT_PAGE_MSG_SIZE = 20
