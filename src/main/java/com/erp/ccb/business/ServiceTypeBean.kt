/*
 * Immutable pair of a display name and its value for a service type.
 */
package com.erp.ccb.business

data class ServiceTypeBean(val name: String, val value: String)
