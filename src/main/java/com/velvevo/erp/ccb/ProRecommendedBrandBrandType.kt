/*
 * Gson TypeToken holding List<BrandBean> for recommended brand arrays.
 */
package com.velvevo.erp.ccb

import com.google.gson.reflect.TypeToken

class ProRecommendedBrandBrandType : TypeToken<List<BrandBean>>()
