package com.erp.ccb.activity.mine.recharge

/**
 * Intent extra key for the pay type that RechargePayInfoActivity requires.
 */
const val PAY_TYPE = "payType"
