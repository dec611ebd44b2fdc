/*
 * Shared key strings for the address screens: intent extras, the returned result, and the
 * list-change notification type.
 */
@file:JvmName("AddressListActivityKt")

package com.erp.ccb.activity.mine.address

const val NOTIFY_CHANGE_ADDRESS_LIST = "change_address_list"

const val BUNDLE_ADDRESS_SUBCUSTOMER_ID = "subCustomerId"

const val BUNDLE_ADDRESS_RECEIVER_ADDRESS_ID = "receiveAddressId"

const val BUNDLE_ADDRESS_IS_SELECT = "isSelect"

const val BUNDLE_ADDRESS_ADDRESS_ID = "id"
