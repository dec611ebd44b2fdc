/*
 * Holds an immutable product property record of code, name and id.
 */
package com.velvevo.erp.ccb

data class ProPropertyBean(
        val code: String,
        val name: String,
        val id: String)
