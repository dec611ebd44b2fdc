/*
 * Immutable holder for a role's code, name and id.
 */
package com.velvevo.erp.ccb

data class CcbRolesBean(
        val code: String,
        val name: String,
        val id : String
)
