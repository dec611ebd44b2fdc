/*
 * Holds one product record as a flat Kotlin data class covering description, prices, quantities,
 * stock, approval, brand, supplier, promotion, return and gift data. Nearly every value is kept as
 * a string, so callers must parse it before doing arithmetic or comparing it as a number. A record
 * can contain other records of the same type through recommends, productSetList and productList,
 * so a set or list of products forms a tree. Promotion and sell-material entries are attached as
 * PromotionBean and SellmaterialBean lists. Fields declared var, such as isSelected, quantities,
 * prices and return counts, can change after construction, while val fields stay fixed.
 */
package com.velvevo.erp.ccb

import java.util.ArrayList

/**
 * Because this is a data class, equals, hashCode and toString use every constructor property,
 * including other and the nested product lists. Comparing two beans therefore walks all their
 * nested beans. Changing any var after the bean is stored in a hash-based collection changes its
 * hash. copy() builds a new bean but reuses the same list and other references, so editing a
 * nested ArrayList through the copy also changes the original. Defaults sit between required
 * parameters, so leaving one out means naming every argument after it. For example, omitting
 * taxPrice yields an empty string while omitting currentReturnSize yields "0".
 */
data class ProductBean(
    val periodValue: String, // 第三期期数
    val periodKey: String,   // 期数的key
    var periodId: String,
    var productDescription: String, // 描述
    var other: Any, // 服务订单 选中更新的 供应商 对象
    var isSelected: Boolean, // 标记是否同意服务条款
    val totalCount: String,
    val saveQty: String, // 申请数量
    val impInclQty: String,
    val reserveName: String, // 商品预留备注
    var impUnit: String,
    val baseInfoUrl: String, // 商品的基础信息页的链接
    val orderId: String,
    val detailId: String,
    val sendQty: String,
    var id: String,
    var cartId: String,
    var productId: String,
    var distDcId: String,
    val distDCId: String,
    val dcId: String,
    var collectionId: String,
    var productName: String,
    var distQty: String,
    val hotCreateTime: String,
    val firstImpTime: String,
    val originalPrice: String,
    var orderQty: String,
    var taxPrice: String = "",
    val productCode: String,
    var unit: String,
    val distDcName: String,
    val pack: String,
    val spec: String,
    var fragQty: String,
    var orderPrice: String,
    val dcDistQty: String,
    val promotionCreateTime: String,
    val saleStatus: String, // 销售状态 1-在售 2-停售/断货 3-停产
    val useStatus: String,
    var imgUrl: String,
    val productImgUrl: String,
    val productUrl: String, // 二维码
    val rtMarketQty: String,
    var hotProductId: String,
    var promotionId: String,
    val barCode: String,
    val imgUrls: List<List<String>>, // 文件地址
    val dcTransQty: String,
    val productCategoryName: String,
    val productBrandName: String, // 品牌名称
    val retailPrice: String, // 零售价
    val rtMarketTaxAmount: String, // 开票总金额
    val costPrice: String, // 进货价
    val depositAmount: String,
    val depositRate: String,
    val reserveProductId: String,
    var minOrderQty: String,
    val supplierName: String, // 供应商名称
    var supplierId: String,
    val supplierTelephone: String,
    val telephone: String,
    var qtyDecimalPlace: String, // 数量精度 0：整数  1：一位小数 2：两位小数
    var productSetId: String,
    var productType: String = "0", // 是否是组合商品 SET 基础商品 BASE 空商品 EMPTY
    val minPeriodPrice: String,
    val maxPeriodPrice: String,
    var minDeliveryFeeReduceRate: String,
    var maxDeliveryFeeReduceRate: String, // 最大订单减免费用比例%
    val cellDescription: String, // 描述
    var validityUnit: String, // 有效期单位
    var validity: String,// 有效期长度
    val validityManageType: String, // 保质期管理类型:0-无,1-敏感,2-精细
    val originPrice: String,
    val presentPrice: String, // 最新成本价（不含税）
    val cellId: String,
    val dcName: String, // 物理仓名称
    var deliveryFeeReduceRate: String, // 订单减免比例
    var bizType: String, // 业务类型：1-一般:2-渠道:3-临保
    val brandLogoUrl: String,
    val brandName: String, // 品牌名称
    val brandDescription: String, // 品牌说明
    val brandId: String, // 品牌id
    val brandBannerUrl: String, // 品牌banner
    val approveUserName: String, // 审批人
    var createTime: String, // 申请创建时间
    val createUserName: String, // 申请人
    val approveTime: String, // 审批时间
    val approveOption: String, // 审批意见
    val brandRestrictionStatus: String, // 品牌是否启用限购
    val approveStatus: String, // 审批状态：0-待审批,1-审批中,2-审批通过,3-审批拒绝,4-审批作废
    val areaProduct: String, // 是否是专区商品
    val restrictionStatus: String, // 是否启用限购 :1-停用,2-启用
    val warnDistQty: String = "", // 库存警戒值
    val maxOrderQty: String,
    val showDistQty: Boolean,
    val minProduceDate: String,
    val producePeriod: String,
    val featured: String, // 渠道商品匹配的特色标签编码
    val tags: List<String>, // 渠道商品匹配的标签  标识
    val choiceTags: List<String>, // 应该是渠道商品 选中的标签
    val otherAttrValue: String,
    var isService: String = "0", // 是否是服务包订单
    val serviceType: String, // 是否是服务包订单  1 服务包订单
    val recommends: List<ProductBean>, // 推荐商品
    val promotionList: List<PromotionBean>,
    val attrValue: String,
    val productSetList: ArrayList<ProductBean>,
    val productList: ArrayList<ProductBean>,
    var minOrderPrice: String,
    var maxOrderPrice: String,
    val setOrderPrompt: String, // 组合商品字段, 已使用： 套组内有商品已断货
    val description: String,
    val sellmaterials: List<SellmaterialBean> = ArrayList(), // 商品物料播报基础信息集合
    val productPromotionList: List<PromotionBean> = ArrayList(), // 商品上挂的营销
    val tipWords: String, // 活动提示语
    val promotionWords: String, // 活动提示语
    val distDcDescription: String,
    val distDcDescriptionStatus: String, // 1 --编辑
    val productDetailImgUrl: String, // 商品详情外链
    val productDetailRtx: String, // 富文本内容
    val relaWeightTagCode: String, // 加权标签编码
    val videoUrl: String, // 物料视频播报
    val isAttachment: String, // 商品配件0否1是
    val isMaterial: String,
    val fileSize: String,
    val name: String,
    val downloadUrl: String,
    val attachId: String,
    val inspectionReportName: String, // 检验报告
    val fileType: String,
    var salesReturnSize: String,
    var currentReturnSize: String = "0", // 本次召回数量
    var maxReturnQty: String = "0",
    var maxCompensateQty: String = "0",
    val minDepositRate: String, // 最小返利比例
    val maxDepositRate: String, // 最大返利比例
    val reserveExplain: String, // 预留说明
    var isShowSeise: Boolean,
    var showArrivalNoticeButton: Boolean,
    val sendId: String,
    val sendCode: String,
    var materialId: String,
    val giftType: Int,
    val giftTypeDesc: String,
    val sendStatus: String,
    val sendStatusDesc: String,
    var currentReturnNumber: String = "0",
    var validType: String = "",
    var isFirstValid: Boolean = false,
    var isBenefit: Boolean = false
)
