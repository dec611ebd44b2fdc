/*
 * Shows the product's promotions in a dialog. Choosing one loads the supplier cart list and
 * collects the ids of products in that promotion that have a positive order quantity. It then
 * opens the promotion's product list with those ids.
 */
package com.erp.ccb.activity

import android.view.View
import com.velvevo.erp.ccb.ProductBean
import com.erp.ccb.activity.home.gotoDirectPromotionProListActivity
import com.erp.ccb.base.promotionCartIdMap
import com.erp.ccb.util.createPreferentialDialog
import com.google.gson.JsonArray

/**
 * 点击多满减活动跳转到该活动的商品列表
 * @param activity DirectProDetail2Activity 用于加载购物车，并作为跳转商品列表时的上下文
 * @param productBean ProductBean 将该商品参加的所有满减活动内容传给弹窗来显示
 * @see createPreferentialDialog
 * @see com.velvevo.erp.ccb.ProductBean.promotionList
 * @see DirectProDetail2Activity.mCartPresenter
 * @see com.erp.ccb.activity.home.gotoDirectPromotionProListActivity
 */
class PreferentialClickListener(private val activity: DirectProDetail2Activity, private val productBean: ProductBean) : View.OnClickListener{
    /**
     * The cart list is requested with the flag true and the shared promotionCartIdMap. The failure
     * callback is empty, so a failed load opens no page.
     */
    override fun onClick(p0: View?) {
        // 点击多满减活动跳转到该活动的商品列表
        createPreferentialDialog(activity, productBean.promotionList) { promotion ->
            activity.mCartPresenter.loadDirectCartList("http://api.store.example/cart/new/supplier/list", true, promotionCartIdMap,
                    { directSendBean ->
                        // 收集该活动中订货数量大于0的商品Id，再跳转到商品列表
                        val json = JsonArray()
                        // Products are matched by promotionId across all cart groups. A null
                        // promotion or product list is simply skipped.
                        directSendBean.list.forEach {
                            it.promotionList?.forEach {
                                if (it.promotionId == promotion.promotionId) {
                                    it.productList?.forEach {
                                        // For example "0" is skipped and "1.5" is kept. A
                                        // non-numeric orderQty makes toFloat throw.
                                        if (it.orderQty.toFloat() > 0) {
                                            json.add(it.productId)
                                        }
                                    }
                                }
                            }
                        }
                        // The ids travel as JSON text such as ["a","b"], and an empty result gives
                        // "[]".
                        gotoDirectPromotionProListActivity(activity, promotion.promotionId, promotion.promotionName, json.toString())
                    },
                    {})
        }
    }
}
