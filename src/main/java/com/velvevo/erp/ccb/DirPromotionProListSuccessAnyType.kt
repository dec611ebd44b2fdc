/*
 * Gives the List<ProductBean> type for parsing the text under "data".
 */
package com.velvevo.erp.ccb

import com.google.gson.reflect.TypeToken

internal class DirPromotionProListSuccessAnyType : TypeToken<List<ProductBean>>()
