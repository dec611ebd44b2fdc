/*
 * Immutable course record; every field, timeLength included, is a String.
 */
package com.velvevo.erp.ccb

data class CourseBean(
        val imgUrl: String,
        val id: String,
        val name: String,
        val timeLength: String,
        val type: String
)
