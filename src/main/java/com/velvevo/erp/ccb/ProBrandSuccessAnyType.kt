/*
 * Captures PageDataBean<ProBrandBean>, the shape of the whole brand response.
 */
package com.velvevo.erp.ccb

import com.velvevo.pub.bean.PageDataBean
import com.google.gson.reflect.TypeToken

internal class ProBrandSuccessAnyType : TypeToken<PageDataBean<ProBrandBean>>()
