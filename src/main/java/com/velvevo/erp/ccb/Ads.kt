/*
 * Holds one advertisement entry, with its image URL, name and id as strings.
 */
package com.velvevo.erp.ccb

data class Ads(val imgUrl: String, val name: String, val id: String)
