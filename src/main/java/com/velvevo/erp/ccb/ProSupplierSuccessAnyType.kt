/*
 * Gson TypeToken holding PageDataBean<ProSupplier> for parsing paged supplier results.
 */
package com.velvevo.erp.ccb

import com.velvevo.pub.bean.PageDataBean
import com.google.gson.reflect.TypeToken

class ProSupplierSuccessAnyType : TypeToken<PageDataBean<ProSupplier>>()
