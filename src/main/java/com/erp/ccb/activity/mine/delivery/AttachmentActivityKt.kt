/*
 * Intent extra keys for passing an order id and a product id.
 */
package com.erp.ccb.activity.mine.delivery

const val BUNDLE_ORDER_ORDERID = "orderId"
const val BUNDLE_ORDER_PRODUCTID = "productId"
