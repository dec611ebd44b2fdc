/*
 * TypeToken subclass that lets Gson recover the ProductBean type at runtime.
 */
package com.erp.ccb.util

import com.velvevo.erp.ccb.ProductBean
import com.google.gson.reflect.TypeToken

internal class ProductBeanTypeToken: TypeToken<ProductBean>() {

}
