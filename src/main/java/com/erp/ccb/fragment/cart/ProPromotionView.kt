/*
 * Renders one promotion block in the direct-send cart: a header with a gift icon, name and tip,
 * optional gift (benefit) rows, and one ProDSCartView per product in the promotion. Each product
 * row is added to pro_container and also registered in proDSCartViewMap, which is then stored in
 * supplierMap under the supplier id, so callers can find rows by product and supplier. Changes to
 * isEditState or editList after construction are pushed down to every row in pro_container. The
 * header's "more" area opens the promotion product list, passing the ids of products already
 * ordered as a JSON array string.
 */
package com.erp.ccb.fragment.cart

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.collection.ArrayMap
import androidx.constraintlayout.widget.ConstraintLayout

import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.PromotionBean
import com.velvevo.pub.ImageLoader
import com.erp.ccb.activity.gotoDirectProDetail2Activity
import com.erp.ccb.activity.home.gotoDirectPromotionProListActivity
import com.google.gson.JsonArray
import com.belteno.ccb.R

class ProPromotionView (
    context: Context?,
    fragment:DirectSendCartFragment?,
    val promotion: PromotionBean,//当前促销的数据
    imageLoader: ImageLoader,
    cartPresenter: CartPresenter,
    isEditState:Boolean,
    val proList: ArrayList<ProductBean>,
    recycler: VelveVoRecyclerView,
    supplierId:String,
    service:String,
    proDSCartViewMap: LinkedHashMap<String,ProDSCartView>,  //key：proId+suppId，value:ProDSCartView
    supplierMap: ArrayMap<String,LinkedHashMap<String,ProDSCartView>>//key:suppId,value:map
): LinearLayout(context){

    /** Each product row reads these when its box is ticked, so a later change is passed on to the rows. */
    var isEditState = isEditState
        set(value) {
            field = value
            val proContainer:LinearLayout = findViewById(R.id.pro_container)
            // Every child of pro_container is cast to ProDSCartView; init adds only rows of that
            // type there, and any other child would throw ClassCastException.
            for (i in 0 until proContainer.childCount) (proContainer.getChildAt(i) as ProDSCartView).isEditState = value
        }

    /**
     * The initial null goes straight to the field without calling the setter, so rows only receive
     * a list when it is assigned later.
     */
    var editList:ArrayList<ProductBean>? = null
        set(value) {
            field = value
            val proContainer:LinearLayout = findViewById(R.id.pro_container)
            for (i in 0 until proContainer.childCount) (proContainer.getChildAt(i) as ProDSCartView).editList = value
        }

    init {
        // Inflating with this as the root attaches the layout to this view, which is what lets the
        // findViewById calls below find its children.
        LayoutInflater.from(context).inflate(R.layout.layout_direct_promotion,this)

        val promotionCl:ConstraintLayout = findViewById(R.id.promotion_cl)
        val promotionGift:ImageView = findViewById(R.id.promotion_gift)
        val promotionName:TextView = findViewById(R.id.promotion_name)
        val promotionMoreTv:TextView = findViewById(R.id.promotion_more_tv)
        val promotionMore:ConstraintLayout = findViewById(R.id.promotion_more)
        val benefitContainer:LinearLayout=findViewById(R.id.benefit_container)
        val proContainer:LinearLayout = findViewById(R.id.pro_container)

        promotionName.text = promotion.promotionName
        // The header is set visible only for hasPromotionType 1 or 2; any other value leaves
        // promotion_cl as the layout inflated it.
        if(promotion.hasPromotionType == 2||promotion.hasPromotionType==1){
            promotionCl.visibility = View.VISIBLE
            //满赠显示满赠图标，其余显示搭赠图标
            promotionGift.setImageResource(if(promotion.promotionType == 1) R.mipmap.direct_full_gift else R.mipmap.direct_bug_gift)
        }

        // Type 2 means the condition is not met yet, so the button reads "去凑单"; type 1 means gifts
        // are earned, so it reads "再逛逛" and lists the gifts.
        if(promotion.hasPromotionType == 2){//有促销类型,显示活动提示信息，去凑单
            var promotionTipsTv:TextView = findViewById(R.id.promotion_tips)
            promotionTipsTv.visibility = View.VISIBLE
            promotionTipsTv.text = if(promotion.promotionTips.isNullOrEmpty())"不满足该活动" else promotion.promotionTips
            promotionMoreTv.text = "去凑单"
        }else if(promotion.hasPromotionType == 1){//有赠品，显示赠品，再逛逛
            promotionMoreTv.text = "再逛逛"
            // Gift rows are skipped when promotionType is 4 or when the benefit list is null or
            // empty.
            if(promotion.promotionType != 4 && promotion.benefitList != null && promotion.benefitList.size>0){
                for(benefit in promotion.benefitList){
                    var item = LayoutInflater.from(context).inflate(R.layout.layout_direct_promotion_benefit,null)
                    val benefitNameTv = item.findViewById<TextView>(R.id.promotion_benefit_name)
                    val benefitNumTv = item.findViewById<TextView>(R.id.promotion_benefit_num)
                    val benefitCl = item.findViewById<ConstraintLayout>(R.id.promotion_benefit_cl)
                    val moreImg = item.findViewById<ImageView>(R.id.promotion_benefit_arrow)
                    // An empty quantity or one of "0" or below shows "已赠完" with no count, no arrow
                    // and no click listener; "3" shows the gift name and 3 and opens the gift's
                    // detail page. A non-numeric quantity makes toInt throw NumberFormatException.
                    if(benefit.benefitProductQty.isNullOrEmpty() || benefit.benefitProductQty.toInt()<=0){
                        benefitNameTv.text = "已赠完"
                        benefitNumTv.visibility = View.GONE
                        moreImg.visibility = View.GONE
                    }else{
                        benefitNameTv.text = benefit.benefitProductName
                        benefitNumTv.text = benefit.benefitProductQty
                        benefitCl.setOnClickListener {
                            // The third argument is "service" whenever a service string was given,
                            // otherwise empty.
                            context!!.gotoDirectProDetail2Activity(benefit.benefitProductId,supplierId,if(service.isNotEmpty()) "service" else "")
                        }
                    }
                    benefitContainer.addView(item)
                }
            }
        }
        for (product in promotion.productList){
            // Each row receives the constructor's isEditState and the promotion id, or "" when the
            // id is null.
            var productView = ProDSCartView(context,fragment,product,imageLoader,cartPresenter,isEditState,proList,recycler,supplierId,service,promotion.promotionId?:"")
            if(isEditState){
                productView.editList = editList
            }
            proContainer.addView(productView)
            // The key is a plain concatenation: product "12" with supplier "7" gives "127", and a
            // repeated key replaces the row registered earlier.
            proDSCartViewMap.put(product.productId+supplierId,productView)
        }
        // The map itself is stored, so the supplier id maps to the same object this view filled;
        // an earlier entry for that supplier is replaced.
        supplierMap.put(supplierId,proDSCartViewMap)

        promotionMore.setOnClickListener{
            val promotionProList = getProductList(promotion.productList)
            // A null promotion id is passed as "".
            gotoDirectPromotionProListActivity(context!!, promotion.promotionId?:"",promotion.promotionName,promotionProList)
        }

    }

    /**
     * 获取品团中已下单商品的id列表
     */
    private fun getProductList(productList:ArrayList<ProductBean>):String{
        // Reads promotion.productList rather than the argument; with products A (orderQty "2"), B
        // ("0") and C ("1.5") the result is ["A","C"]. orderQty.toFloat() throws on text that is
        // not a number.
        val proJsonArray = JsonArray()
        for (product in promotion.productList){
            if(product.orderQty.toFloat()>0){ //已下单商品
                proJsonArray.add(product.productId)
            }
        }
        return proJsonArray.toString()

    }
}
