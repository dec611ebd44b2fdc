/*
 * Gson TypeToken holding ProductBean for parsing a collection response.
 */
package com.velvevo.erp.ccb

import com.google.gson.reflect.TypeToken

class ProCollectionSuccessAnyType : TypeToken<ProductBean>()
