package com.erp.ccb.activity.home

/**直采大厅的详情类型*/
const val BUNDLE_PA_PRODUCT_DIRECT_ID ="productId"
/**
 * These are sent with BUNDLE_PA_PRODUCT_DIRECT_ID, whose value "productId" matches
 * BUNDLE_PA_PRODUCT_ID.
 */
const val BUNDLE_PA_PRODUCT_DIRECT_SUPPLIERID = "supplierId"
const val BUNDLE_PA_PRODUCT_DIRECT_SERVICE = "service"
