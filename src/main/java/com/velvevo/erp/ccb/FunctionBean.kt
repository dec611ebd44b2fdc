/*
 * Data class of three strings whose equality and hashing compare all three values.
 */
package com.velvevo.erp.ccb

data class FunctionBean(
    val code: String,
    val name: String,
    val id: String
)
