/*
 * Captures the FlashSaleBean type so Gson can deserialize into it.
 */
package com.erp.ccb.util

import com.velvevo.erp.ccb.FlashSaleBean
import com.google.gson.reflect.TypeToken

class FlashSaleTypeToken : TypeToken<FlashSaleBean>()
