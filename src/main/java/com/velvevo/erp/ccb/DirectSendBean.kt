package com.velvevo.erp.ccb

/**
 *  @ClassName:    DirectSendBean
 */
public data class DirectSendBean(val list: List<DSListBean>, val sumInfo: SumInfoBean)
