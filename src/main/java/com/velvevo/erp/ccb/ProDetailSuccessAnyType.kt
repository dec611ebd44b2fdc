/*
 * Gson TypeToken holding ProductBean for parsing a product-detail response.
 */
package com.velvevo.erp.ccb

import com.google.gson.reflect.TypeToken

class ProDetailSuccessAnyType : TypeToken<ProductBean>()
