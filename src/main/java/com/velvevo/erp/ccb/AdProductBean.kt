package com.velvevo.erp.ccb

/**
 * Holds one ad entry's display and event data together with the list of products it carries.
 */
data class AdProductBean(
		val productSize: Int,
		val name: String,
		val description: String,
		val id: String,
		val detailUrl: String,
		val eventType: Int,
		val displayPosition: Int,
		val eventAction: String,
		val url: String,
		val products: List<ProductBean>
)
