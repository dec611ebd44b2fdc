/*
 * Supplies List<BrandBean> as a runtime Type for the brand array.
 */
package com.velvevo.erp.ccb

import com.google.gson.reflect.TypeToken

internal class ProBrandPageBrandType : TypeToken<List<BrandBean>>()
