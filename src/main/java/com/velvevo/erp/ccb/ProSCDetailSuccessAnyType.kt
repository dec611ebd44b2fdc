/*
 * Gson TypeToken holding ProductBean for parsing a single product entity.
 */
package com.velvevo.erp.ccb

import com.google.gson.reflect.TypeToken

class ProSCDetailSuccessAnyType : TypeToken<ProductBean>()
