/*
 * Holds an immutable supplier record with its use status as number and name.
 */
package com.velvevo.erp.ccb

data class ProSupplier(
        val code: String,
        val useStatusName: String,
        val name: String,
        val id: String,
        val providerName: String,
        val useStatus: Int)
