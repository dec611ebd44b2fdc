/*
 * Captures the generic List<SupplierListBean> type for Gson deserialization.
 */
package com.erp.ccb.util

import com.google.gson.reflect.TypeToken

class SupplierListTypeToken : TypeToken<List<SupplierListBean>>()
