package com.erp.ccb.activity.mine.microStore

//Intent 传递参数bundle传递数值key标记..
const val BUNDLE_DOA_ITEM = "platformFragmentItem"
