/*
 * Immutable courseware record of String fields plus relatedCourseList, the CourseBean entries
 * linked to it; timeLength and fileSize are also Strings.
 */
package com.velvevo.erp.ccb

data class CoursewareBean(
        val code: String,
        val makeEmpName: String,
        val fileCode: String,
        val description: String,
        val categoryName: String,
        val imgUrl: String,
        val timeLength: String,
        val coursewareId: String,
        val fileSize: String,
        val askEmpName: String,
        val OSSFileUrl: String,
        val coursewareName: String,
        val makeDate: String,
        val relatedCourseList: List<CourseBean>
)
