/*
 * Gson TypeToken holding FlashSaleBean for parsing purchase-list responses.
 */
package com.velvevo.erp.ccb

import com.google.gson.reflect.TypeToken

class ProPurchaseListSuccessAnyType : TypeToken<FlashSaleBean>()
