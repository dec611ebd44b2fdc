/*
 * Names one benefit product with its id and quantity, all kept as strings.
 */
package com.velvevo.erp.ccb

data class benefitBean(
    val benefitProductName: String,
    val benefitProductId: String,
    val benefitProductQty: String
)
