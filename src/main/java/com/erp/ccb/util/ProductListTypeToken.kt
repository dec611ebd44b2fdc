/*
 * Captures the generic List<ProductBean> type so Gson keeps the element type.
 */
package com.erp.ccb.util

import com.velvevo.erp.ccb.ProductBean
import com.google.gson.reflect.TypeToken

class ProductListTypeToken : TypeToken<List<ProductBean>>()
