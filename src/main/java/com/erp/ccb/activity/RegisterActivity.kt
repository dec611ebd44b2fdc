package com.erp.ccb.activity

/**
 * These codes must stay distinct so the two address results can be told apart.
 */
const val PFA_REQUEST_CUSTOMER_ADDRESS = 0

const val PFA_REQUEST_SUB_CUSTOMER_ADDRESS = 1
