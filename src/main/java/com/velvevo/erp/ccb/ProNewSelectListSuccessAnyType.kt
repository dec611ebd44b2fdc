package com.velvevo.erp.ccb

import com.velvevo.pub.bean.PageDataBean
import com.google.gson.reflect.TypeToken

/**
 * description :获取新的选配清单
 */
class ProNewSelectListSuccessAnyType : TypeToken<PageDataBean<ProductBean>>()
