package com.velvevo.erp.ccb

/**
 *  @ClassName:    FlipperBean
 */

data class FlipperBean(val putTop:String,val createTime:String,val imageUrl:String,val sourceLink:String,
                       val description:String,val id:String,val title:String,val readCount:String,
                        val categoryName:String,val content:String,val tags:String)
