/*
 * Bundle keys shared by this activity's extras, BrandFragment and the detail screen.
 */
@file:JvmName("MetaAnalysisActivityKt")

package com.erp.ccb.activity.analysis

const val BUNDLE_MAA_ORDER_TYPE = "orderType"
const val BUNDLE_MAA_IDS = "ids"
