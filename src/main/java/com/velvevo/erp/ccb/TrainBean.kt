/*
 * Data holder for a parent's name, image, id and two lists.
 */
package com.velvevo.erp.ccb

data class TrainBean(val parentName:String,val parentImgURL:String,
                     val coursewareList:List<CourseBean>,val parentId:String,val secondLevelCategoryList:List<SecCategoryBean>)
