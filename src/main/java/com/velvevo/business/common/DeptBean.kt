/*
 * Holds one department record parsed from the department list replies.
 */
package com.velvevo.business.common

data class DeptBean(
        val code: String,
        val name: String,
        val id: String,
        val deptType: Int
)
