/*
 * Shared constants for the product filter screen: identifiers for the list screens that can open
 * it, request codes for the category, brand and supplier pickers, and the bundle keys under which
 * the chosen filter values are passed.
 */
package com.erp.ccb.activity

const val ACTIVITY_FROM_TYPE_PRO1 = "TypeProListActivity1"
const val ACTIVITY_FROM_TYPE_PRO2 = "TypeProListActivity2"
const val ACTIVITY_FROM_SUPPLIER_PRODUCT = "SupplierProListActivity"
const val ACTIVITY_FROM_DIRECT_PRODUCT = "DirectProListActivity"
const val ACTIVITY_FROM_PROMOTE_PRODUCT = "HotPromoteListActivity"
const val ACTIVITY_FROM_COLLECT_LIST="CollectListActivity"
const val ACTIVITY_FROM_ORDER_NEW_CHECK="NewProListActivity"
const val ACTIVITY_FROM_PLATFORM_BUSINESSES="PlatformBusinessesActivity"

/**
 * The codes 0, 1 and 2 are distinct, one for each picker.
 */
const val PFA_REQUEST_CODE_CATEGORY = 0
const val PFA_REQUEST_CODE_BRAND = 1
const val PFA_REQUEST_CODE_SUPPLIER = 2

const val BUNDLE_PFA_PRO_CATEGORY_CODE = "productCategoryCode"
const val BUNDLE_PFA_PRO_CATEGORY_NAME = "productCategoryName"
const val BUNDLE_PFA_PRO_SERVICE_TYPE = "productServiceType"
const val BUNDLE_PFA_PRO_SERVICE_TYPE_NAME = "productServiceTypeName"
const val BUNDLE_PFA_PRO_BRAND_ID = "productBrandId"
const val BUNDLE_PFA_PRO_BRAND_NAME = "productBrandName"
const val BUNDLE_PFA_PRO_SUPPLIER_NAME = "productSupplierName"
const val BUNDLE_PFA_PRO_SUPPLIER_ID = "productSupplierId"
const val BUNDLE_PFA_PRO_DIST_DC_ID = "productDcId"
const val BUNDLE_PFA_PRO_DIST_DC_NAME = "productDcName"
const val BUNDLE_PFA_PRO_PROPERTY_ID = "productPropertyId"
const val BUNDLE_PFA_PRO_PROPERTY_NAME = "productPropertyName"
/**
 * The key havingStock matches the activity property that StockClickListener sets.
 */
const val BUNDLE_PFA_PRO_STOCK = "havingStock"
const val BUNDLE_PFA_PRO_SWITCH = "switch"
/**
 * The keys start and end match the names of the activity properties used by StartTimeReference and
 * EndTimeReference.
 */
const val BUNDLE_PFA_PRO_TIME_START = "start"
const val BUNDLE_PFA_PRO_TIME_END = "end"
const val BUNDLE_PFA_PRO_CONDITION = "productCondition"
