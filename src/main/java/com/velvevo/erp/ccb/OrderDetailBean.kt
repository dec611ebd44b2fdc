/*
 * Holds one order's details as a single value. Most amounts, times, counts and flags are strings;
 * only status and drawSheet are integers, and there is also an image URL list, a coupon list and a
 * delivery fee calculation object. Omitted defaulted fields become status -10,
 * isDefaultReceiveAddress "1", or empty strings.
 */
package com.velvevo.erp.ccb

/**
 * Kotlin derives equals, hashCode and copy from every constructor property. Because
 * totalSendAmount and drawSheet are var, reassigning them changes equality and the hash.
 */
data class OrderDetailBean(
    val imgUrls: List<String>,
    val orderId: String,
    val totalQty: String,
    val totalProduct: String,
    val description: String,
    val selectedCouponDiscountAmount: String,
    val availableBalance: String,
    val deliveryFeeRuleDescription: String,
    val distFeeReduceRuleId: String,
    val statusName: String,
    val createEmpName: String,
    val approveTime: String,
    val distFeeReduceRatio: String,
    val depositAmount: String,
    val deliveryFeeReductRatio: String,
    val address: String,
    val approveEmpName: String,
    val telephone: String,
    val taotalPayAmount: String,
    val point: String,
    var totalSendAmount: String,
    val totalAmount: String,
    val mobilePhone: String,
    val reserveOrderId: String,
    val createTime: String,
    val orderCode: String,
    val contactor: String,
    val option: String,
    val totalDeliveryFeeCalcAmount: String,  // 可减运费的金额
    val totalDeliveryFeeReduceAmount: String,    // 优惠运费总额
    val totalPayDeliveryFeeReduceAmount: String,
    val status: Int = -10,
    val isDefaultReceiveAddress: String = "1",
    val balance: String, // 账户余额
    val deliveryDcFeeCalcAmount: DeliveryDcFeeCalcAmount,
    val accountPayAmount: String, // 使用账户余额支付
    val receiveAddressId: String = "",
    val haveReturn: String = "",    // 是否存在退货
    val enableReturnTime: String = "",  // 是否可退货标识
    val enableCompensateTime: String = "", // 是否可索赔标识
    val isFirstOrder: String = "", // 是否是首次订单
    val firstOrderAlert: String = "", //首次订单提示信息

    val couponList: List<CouponBean>, //满减优惠券列表
    var drawSheet: Int,//出单设置

    val reason:String="",//退回原因
    val maturityTime: String=""//到期时间

)
