/*
 * Holds four read-only string fields; generated equality, hashing and copy cover all four.
 */
package com.velvevo.erp.ccb

data class ProBrandBean(
        val owner: String,
        val code: String,
        val name: String,
        val id: String
)
