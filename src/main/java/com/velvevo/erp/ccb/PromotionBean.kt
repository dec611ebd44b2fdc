/*
 * Holds one promotion's texts, codes, type numbers, whether it is met, its benefits and its
 * products. Only productList can be reassigned.
 */
package com.velvevo.erp.ccb

data class PromotionBean(
        val promotionTips: String,
        val promotionName: String,
        val description: String,
        val promotionDescription: String,
        val promotionCode: String,
        val isSuffice: Boolean,
        val hasPromotionType: Int,
        val promotionType: Int,
        val promotionId: String,
        val benefitList: ArrayList<benefitBean>,
        var productList: ArrayList<ProductBean>) {
}
