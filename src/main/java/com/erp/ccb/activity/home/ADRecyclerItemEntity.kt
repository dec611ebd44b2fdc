/*
 * Holds one ad-list row: a type code plus optional text and payload.
 */
package com.erp.ccb.activity.home

data class ADRecyclerItemEntity(val type: Int, var str: String? = null, var data: Any? = null)
