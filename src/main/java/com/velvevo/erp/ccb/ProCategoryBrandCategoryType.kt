/*
 * Captures List<CategoryBean> for the category array of a category-brand response.
 */
package com.velvevo.erp.ccb

import com.google.gson.reflect.TypeToken

internal class ProCategoryBrandCategoryType : TypeToken<List<CategoryBean>>()
