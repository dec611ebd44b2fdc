package com.velvevo.business.common

/**
 * The store-switch view of this package is the one of com.velvevo.erp.ccb.
 */
typealias SelectDeptView = com.velvevo.erp.ccb.SelectDeptView
