/*
 * Gson TypeToken holding List<CategoryBean> for deserializing category arrays.
 */
package com.velvevo.erp.ccb

import com.google.gson.reflect.TypeToken

class ProCategoryPageCategoryType : TypeToken<List<CategoryBean>>()
