/*
 * Holds one material tag, with a mutable isSelect flag defaulting to false.
 */
package com.velvevo.erp.ccb

data class MaterialTagBean(
        var isSelect:Boolean=false,
        val code:String,//编号
        val createTime:String,//创建时间
        val id:String,
        val name:String,//商品标签名称
        val useStatus:Int
)
