/*
 * Captures List<ProCategoryBean>, the item type of a category array response.
 */
package com.velvevo.erp.ccb

import com.google.gson.reflect.TypeToken

internal class ProCategorySuccessArrayType : TypeToken<List<ProCategoryBean>>()
