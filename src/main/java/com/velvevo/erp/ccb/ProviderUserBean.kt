/*
 * Immutable value holder for a code, a name and an id.
 */
package com.velvevo.erp.ccb

data class ProviderUserBean(
        val code: String,
        val name: String,
        val id: String)
