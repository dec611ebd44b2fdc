/*
 * Bundle keys for the id and admin extras passed to CustomerManagerActivity.
 */
package com.erp.ccb.activity.mine.customer

const val BUNDLE_CUSTOMER_ID = "id"
const val BUNDLE_CUSTOMER_ADMIN = "admin"
