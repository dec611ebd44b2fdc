/*
 * Carries one order row for a list, with codes, amounts, image urls, names, times and status text;
 * status and isService can change after creation.
 */
package com.velvevo.erp.ccb

data class DSOrderListBean(val code:String,val approveEmpName:String,val totalQty:String,val 
        imgUrls:List<String>,val supplierStatusName:String,val totalAmount:String,val 
        createTime:String,val statusName:String,
                 val id:String,val createEmpName:String,
                 val approveTime:String,val supplierDescription:String,val supplierName:String,var status:Int,var isService:Boolean) {

}
