package com.velvevo.erp.ccb

const val NOTIFY_PRE_CLEAR_SERISE_ALL = "NOTIFY_PRE_CLEAR_SERISE_ALL"//订货单管理，清空数据
const val NOTIFY_PRE_ADD_CART_MORE= "NOTIFY_PRE_ADD_CART_MORE"//添加数据到订货单管理

const val NOTIFY_CHANGE_PRE_ORDER_DETAIL = "change_pre_order_detail" //过早订单详情改变Event通知

/**
 * A separate key from the order-detail event above, even though both carry the same comment.
 */
const val NOTIFY_CHANGE_PRE_ORDER_PRODUCT_ORDER_QTY = "change_pre_order_product_order_qty" //过早订单详情改变Event通知

const val NOTIFY_CHANGE_PRE_ORDER_APPLY = "change_pre_order_apply" //过早订单申请单详情改变Event通知

const val NOTIFY_CHANGE_ORDER_PRE_CART = "change_order_pre_cart" //过早订单购物车改变Event通知
