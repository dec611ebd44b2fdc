/*
 * Gson TypeToken holding List<ProPropertyBean> for property lists.
 */
package com.velvevo.erp.ccb

import com.google.gson.reflect.TypeToken

class ProPropertySuccessAnyType : TypeToken<List<ProPropertyBean>>()
