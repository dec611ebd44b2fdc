package com.velvevo.erp.ccb

/**
 * 充值
 */

data class RechargeBean(val code : String,//中台返回的code码
                        val toTransferName : String,//转入企业名称
                        val transferAmount: String,//转账金额
                        val description : String,//转账描述
                        val createUserName : String,//转账用户
                        val fromTransferName : String,//转出企业名称
                        val fromBankName : String,//转出银行名称
                        val transferVoucher : String,//转账凭证
                        val mobilePhone : String,//手机号
                        val createTime : String,//转账申请时间
                        val fromBankNo : String,//转出银行号
                        val toBankName : String,//转入银行名
                        val id : String,
                        val approveTime : String,//审核通过时间
                        val toBankNo : String,//转入银行号
                        val status : Int,//处理状态
                        val timeStamp : String,//时间戳
                        val packageValue : String,
                        val appId : String,//微信的appId
                        val sign : String,
                        val prepayId : String,//微信的prepayid
                        val partnerId : String,//微信支付的partnerid
                        val nonceStr:String,
                        val orderStr : String,//支付宝支付串
                        val payType : String,//类型
                        val chargeType : String,//交易类型
                        val chargeAmount : String,//客户余额
                        val payStatus : String,
                        var riskControlSatusWx : Boolean = true,//风险控制判断标识
                        var riskControlSatusXm : Boolean = true,//风险控制判断标识
                        var riskControlSatusAlipayMicro : Boolean = true,//风险控制判断标识
                        var riskControlSatusAlipay : Boolean = true,//风险控制判断标识
                        //基础配置充值信息
                        val min : Int,//最小值
                        var paymentId : String,//微信预支付标识
                        val qrCodeImgUrl : String,//基础配置图片
                        val customerName : String,//缺币公户名
                        val bankId : String,//缺币银行
                        //剩余额度
                        val maxRechargeAmount : String,//最大充值金额
                        val maxRransferAmount : String,//剩余可充值金额
                        val onlineMaxRechargeAmount : String,
                        //是否首次充值
                        val isFirstOrder : String,
                        val firstOrderAlert : String)
