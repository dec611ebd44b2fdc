/*
 * Holds one supplier's group of products and promotions with supplier contact fields, a total
 * amount and a mutable service text.
 */
package com.velvevo.erp.ccb

data class DSListBean(val fsoSupplierProductDtos: ArrayList<ProductBean>, val 
        promotionList:ArrayList<PromotionBean>, val suppilerId:String,val supplierId:String,val 
        supplierName:String,val supplierMobilePhone:String,val totalAmount:String,var 
        service:String,val isService:Boolean) {

}
