/*
 * Holds one delivery address record, with every field, including the default flag and region id,
 * kept as a string.
 */
package com.velvevo.erp.ccb

data class AddressBean(val receiveRegionId: String, val isDefault: String, val receiveMobilePhone: String,
                  val receiver: String, val receiveRegionName: String, val receiveAddress: String,
                  val fullAddress: String, val receiveTelePhone: String, val id: String)
