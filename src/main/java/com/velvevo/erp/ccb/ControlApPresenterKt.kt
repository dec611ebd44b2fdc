package com.velvevo.erp.ccb

/**
 * 申请加盟: 通知添加申请加盟的品牌
 * */
const val NOTIFY_ADD_APPLY_JOIN = "NOTIFY_ADD_APPLY_JOIN"
