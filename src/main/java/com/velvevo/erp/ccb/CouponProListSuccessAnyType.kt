/*
 * Captures PageDataBean<ProductBean> as a runtime Type despite generic erasure.
 */
package com.velvevo.erp.ccb

import com.velvevo.pub.bean.PageDataBean
import com.google.gson.reflect.TypeToken

internal class CouponProListSuccessAnyType : TypeToken<PageDataBean<ProductBean>>()
