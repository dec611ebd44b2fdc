/*
 * Holds the details of one direct order as a plain record: its identity, status and dates, its
 * totals and amounts as strings, the receiver's and supplier's contacts, image URLs, coupons and
 * benefit products. It computes nothing, so callers only read its fields. Through this type, only
 * the var fields isServer and drawSheet and the contents of couponList can change after
 * construction.
 */
package com.velvevo.erp.ccb

/**
 * As a data class, its equals, hashCode, toString and copy cover every constructor parameter,
 * including isServer, drawSheet and couponList, so two records stop being equal once any of these
 * changes. Callers may omit the parameters that have defaults: supplierName, receiveAddressId,
 * reason, maturityTime and selectedCouponDiscountAmount default to empty strings, and
 * isDefaultReceiveAddress defaults to "1". Every other parameter is required, and none of them
 * accepts null.
 */
data class DirectOrderDetailBean(val address: String,
                                 val imgUrls: List<String>,
                                 val orderId: String,
                                 val approveEmpName: String,
                                 val totalQty: String,
                                 val totalProduct: String, val supplierStatusName: String, val supplierName: String = "", val description: String,
                                 val telephone: String, val taotalPayAmount: String,
                                 val promotionReductionAmount: String,
                                 val totalSendAmount: String, val availableBalance: String,
                                 val point: String, val totalAmount: String, val balance: String,
                                 val mobilePhone: String,
                                 val createTime: String,
                                 val provOrderCode: String,
                                 val statusName: String,
                                 val orderCode: String,
                                 val planImpDate: String,
                                 val createEmpName: String,
                                 val approveTime: String,
                                 val supplierDescription: String,
                                 val contactor: String, val supplierMobilePhone: String, val status: Int,
                                 var isServer: Boolean,
                                 val totalDeliveryFeeCalcAmount: String,
                                 val totalDeliveryFeeReduceAmount: String,
                                 val totalPayDeliveryFeeReduceAmount: String,
                                 val supplierRemark: String, val isDefaultReceiveAddress: String = "1",
                                 val receiveAddressId: String = "", var drawSheet: Int, val reason: String = "", val maturityTime: String = "", val selectedCouponDiscountAmount: String = "",
                                 val couponList: MutableList<CouponBean>, val enableReturnTime: String, val enableCompensateTime: String, val haveReturn: String,
                                 val benefitList: List<ProductBean>)
