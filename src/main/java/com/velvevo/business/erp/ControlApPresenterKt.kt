/*
 * Key broadcast by ControlApPresenter after a brand application succeeds.
 */
package com.velvevo.business.erp

const val NOTIFY_ADD_APPLY_JOIN = "NOTIFY_ADD_APPLY_JOIN"
