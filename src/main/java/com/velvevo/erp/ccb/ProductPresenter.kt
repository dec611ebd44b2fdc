/*
 * Builds the request parameters for each product query and pairs them with the callback that
 * parses the reply. In productList, proDetail, proSCDetail, dirPromotionProList, proPurchaseList
 * and proNewSelectList, optional filters go into the map only when non-empty, so an omitted
 * argument leaves its key out entirely. proSearch and couponProList instead send every key, blank
 * or not. Numbers such as pageIndex and pageSize travel as decimal strings because the map holds
 * only strings. The presenter declares no fields, so calls share only the inherited activity and
 * mvpView.
 */
package com.velvevo.erp.ccb

import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

const val NOTIFY_COLLECTION_PRO_SUCCESS = "collection_pro_success"
const val NOTIFY_CANCEL_PRO_SUCCESS = "cancel_pro_success"

/**
 * This presenter posts product, category, brand and promotion queries through
 * PUBLIC_NETWORK_MANAGER. Each request sends a String-to-String form map, or null when there are
 * no parameters. Results reach either the ProductView or a callback supplied by the caller. Every
 * success handler runs the base handling before it reads the response.
 */
class ProductPresenter : BasePresenter<ProductView>() {

    /**
     * 查询分类信息
     */
    fun proCategory(url: String, parentId: String = "", isShowDialog: Boolean = true) {
        // parentId is sent even when it is the empty default, so the server always receives the
        // key.
        PUBLIC_NETWORK_MANAGER.post(this, url, hashMapOf<String, String>().apply {
            put("parentId", parentId)// 父ID
            // The parentId argument goes back to the view with the list, so the view can match the
            // list to the level it asked for.
        }, ProCategoryCallback(this, parentId, isShowDialog, isShowDialog, activity))
    }

    /**
     * 查询分类、品牌信息
     */
    fun proCategoryBrand(
        url: String,
        parentId: String,
        categoryCode: String,
        categoryName: String,
        isShowDialog: Boolean = true,
        success: (
            parentId: String,
            categoryCode: String,
            categoryList: MutableList<CategoryBean>,
            brandList: MutableList<BrandBean>,
            categoryName: String
        ) -> Unit
    ) {
        PUBLIC_NETWORK_MANAGER.post(this, url,
            hashMapOf<String, String>().apply {
                put("parentId", parentId)// 父ID
                put("categoryCode", categoryCode)// 分类编码
            },
            object : NetworkCallbackImpl(isShowDialog, activity) {
                // The parentId given to success is read back from the response, while categoryCode
                // and categoryName are the caller's own arguments passed straight through. A
                // response without parentId yields an empty string from optString.
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    // Anonymous TypeToken subclasses keep the list element type at runtime, so
                    // Gson builds CategoryBean and BrandBean objects rather than untyped maps.
                    val categoryType = object : TypeToken<MutableList<CategoryBean>>() {}.type
                    val brandType = object : TypeToken<MutableList<BrandBean>>() {}.type
                    // Both lists come from string-valued keys of the response and are parsed
                    // separately with their own types.
                    val categoryList: MutableList<CategoryBean> = result.optString("categoryList").generateEntity(categoryType)
                    val brandList: MutableList<BrandBean> = result.optString("brandList").generateEntity(brandType)
                    success(result.optString("parentId"), categoryCode, categoryList, brandList, categoryName)
                }
            }
        )
    }


    /**
     * 查询分类、品牌信息
     */
    fun proCategoryPage(
        url: String,
        isShowDialog: Boolean = true,
        success: (
            parentId: String,
            categoryCode: String,
            categoryList: MutableList<CategoryBean>,
            brandList: MutableList<BrandBean>,
            categoryName: String
        ) -> Unit
    ) {
        // No form parameters are sent, so every value handed to success comes from the response.
        PUBLIC_NETWORK_MANAGER.post(this, url, null,
            object : NetworkCallbackImpl(isShowDialog, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    val categoryType = object : TypeToken<MutableList<CategoryBean>>() {}.type
                    val brandType = object : TypeToken<MutableList<BrandBean>>() {}.type
                    val categoryList: MutableList<CategoryBean> = result.optString("categoryList").generateEntity(categoryType)
                    val brandList: MutableList<BrandBean> = result.optString("brandList").generateEntity(brandType)
                    // Unlike proCategoryBrand, categoryCode and categoryName are also read from
                    // the response, and each is an empty string when its key is missing.
                    success(result.optString("parentId"), result.optString("categoryCode"), categoryList, brandList, result.optString("categoryName"))
                }
            }
        )
    }


    /**
     * 查询分类、品牌信息
     */
    fun proBrandPage(
        url: String,
        isShowDialog: Boolean = true,
        success: (
            parentId: String,
            categoryCode: String,
            categoryList: MutableList<CategoryBean>,
            brandList: MutableList<BrandBean>,
            categoryName: String
        ) -> Unit
    ) {
        // Parses the same five keys in the same way as proCategoryPage, and differs only in the
        // URL the caller passes.
        PUBLIC_NETWORK_MANAGER.post(this, url, null,
            object : NetworkCallbackImpl(isShowDialog, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    val categoryType = object : TypeToken<MutableList<CategoryBean>>() {}.type
                    val brandType = object : TypeToken<MutableList<BrandBean>>() {}.type
                    val categoryList: MutableList<CategoryBean> = result.optString("categoryList").generateEntity(categoryType)
                    val brandList: MutableList<BrandBean> = result.optString("brandList").generateEntity(brandType)
                    success(result.optString("parentId"), result.optString("categoryCode"), categoryList, brandList, result.optString("categoryName"))
                }
            }
        )
    }

    /**
     * 查询品牌信息
     */
    fun proBrand(url: String, condition: String = "", pageIndex: Int = 1, isShowDialog: Boolean = true) {
        // 查询品牌
        PUBLIC_NETWORK_MANAGER.post(this, url, hashMapOf<String, String>().apply {
            // pageIndex defaults to 1 and is sent as text, so page 3 becomes "3". condition is
            // sent even when empty, unlike the optional filters in productList.
            put("pageIndex", pageIndex.toString())// 第几页
            put("condition", condition)// 关键词
        },
            ProBrandCallback(this, isShowDialog, isShowDialog, activity)
        )
    }

    /**
     * 查询属性信息
     */
    fun proProperty(url: String, isShowDialog: Boolean = true) {
        // Sends no parameters, and the whole reply goes to ProPropertyCallback.
        PUBLIC_NETWORK_MANAGER.post(this, url, null,
            // The properties are read from the "list" array of the response.
            ProPropertyCallback(this, isShowDialog, isShowDialog, activity)
        )
    }

    /**
     * 查询供应商信息
     */
    fun proSupplier(url: String, condition: String = "", pageIndex: Int = 1, isShowDialog: Boolean = true) {
        // 查询供应商
        PUBLIC_NETWORK_MANAGER.post(this, url, hashMapOf<String, String>().apply {
            // These parameters are the same as in proBrand. The response is parsed as one page of
            // suppliers.
            put("pageIndex", pageIndex.toString())// 第几页
            put("condition", condition)// 关键词
        },
            ProSupplierCallback(this, isShowDialog, isShowDialog, activity)
        )
    }

    /**
     * 商品详情
     */
    fun proDetail(url: String, productId: String, supplierId: String = "", service: String = "", isShowDialog: Boolean = true, closeDialog: () -> Unit = {}) {
        // 查询商品详情
        PUBLIC_NETWORK_MANAGER.post(this, url, hashMapOf<String, String>().apply {
            // productId is always sent, while supplierId and service are added only when the
            // caller gives a non-empty value.
            put("productId", productId)// 商品ID
            if (supplierId.isNotEmpty()) {
                put("supplierId", supplierId)
            }
            if (service.isNotEmpty()) {
                put("service", service)
            }
        },
            object : NetworkCallbackImpl(isShowDialog, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    // closeDialog runs only on this success path, after the base handling and
                    // before parsing. A request that fails or returns an error leaves the caller's
                    // dialog to be closed some other way.
                    closeDialog()
                    val type = object : TypeToken<ProductBean>() {}.type
                    // The whole response object, not a nested key, is parsed as one ProductBean
                    // and passed to the view.
                    mvpView.proDetailSuccess(result.toString().generateEntity(type))
                }
            }
        )
    }

    /**
     *  商品列表
     *
     *  @param url 地址
     *  @param pageIndex 页码
     *  @param pageSize 每页条数
     *  @param productCondition 商品名称等关键词
     *  @param productCategoryCode 分类编码
     *  @param productPropertyId 属性ID
     *  @param productBrandId 品牌ID
     *  @param orderCondition 排序的属性
     *  @param orderConditionType 排序方式
     *  @param havingStock 库存查询范围
     *  @param begDate 开始日期，追加 00:00:00
     *  @param endDate 结束日期，追加 23:59:59
     *  @param supplierId 供应商ID
     *  @param service 供货类型
     *  @param dcId 配送中心ID
     *  @param cellDescription 填写的搜索条件内容
     *  @param materialId 物料组ID
     *  @param flashSaleId 秒杀ID
     *  @param reserveId 预订ID
     */
    fun productList(
        url: String, pageIndex: Int, pageSize: Int = 20,
        productCondition: String = "", productCategoryCode: String = "", productPropertyId: String = "", productBrandId: String = "",
        orderCondition: String = "", orderConditionType: String = "", havingStock: String = "",
        begDate: String = "", endDate: String = "", supplierId: String = "", service: String = "",
        dcId: String = "", cellDescription: String = "",
        materialId: String = "", flashSaleId: String = "", reserveId: String = "",
        isShowDialog: Boolean = true) {
        // pageIndex and pageSize are always present. Every other filter below is added only when
        // non-empty, so callers that pass only what they need send a minimal map.
        PUBLIC_NETWORK_MANAGER.post(this, url, hashMapOf<String, String>().apply {
            put("pageIndex", pageIndex.toString())
            put("pageSize", pageSize.toString())
            if (productCondition.isNotEmpty()) {
                put("productCondition", productCondition)
            }
            if (productCategoryCode.isNotEmpty()) {
                put("productCategoryCode", productCategoryCode)
            }
            if (productPropertyId.isNotEmpty()) {
                put("productPropertyId", productPropertyId)
            }
            if (productBrandId.isNotEmpty()) {
                put("productBrandId", productBrandId)
            }
            if (orderCondition.isNotEmpty()) {
                put("orderCondition", orderCondition)
            }
            if (orderConditionType.isNotEmpty()) {
                put("orderConditionType", orderConditionType)
            }
            if (supplierId.isNotEmpty()) {
                put("supplierId", supplierId)
            }
            if (service.isNotEmpty()) {
                put("service", service)
            }
            if (dcId.isNotEmpty()) {
                put("dcId", dcId)
            }
            if (cellDescription.isNotEmpty()) {
                put("cellDescription", cellDescription)
            }
            if (materialId.isNotEmpty()) {
                put("materialId", materialId)
            }
            if (flashSaleId.isNotEmpty()) {
                put("flashSaleId", flashSaleId)
            }
            if (reserveId.isNotEmpty()) {
                put("reserveId", reserveId)
            }
            if (havingStock.isNotEmpty()) {
                put("havingStock", havingStock)
            }
            if (begDate.isNotEmpty()) {
                // The date must come without a time part. A begDate of D is sent as "D 00:00:00"
                // and an endDate of D as "D 23:59:59", so both end days are covered in full. A
                // value that already holds a time would end up carrying two.
                put("begDate", begDate + " 00:00:00")
            }
            if (endDate.isNotEmpty()) {
                put("endDate", endDate + " 23:59:59")
            }
        }, ProductListCallback(this, isShowDialog, isShowDialog, activity)
        )
    }

    /**
     * 促销活动商品列表
     */
    fun dirPromotionProList(
        url: String,
        productCondition: String = "",
        categoryCode: String = "",
        brandId: String = "",
        promotionId: String = "",
        productList: ArrayList<String> = arrayListOf(),
        isShowDialog: Boolean = true,
        successCallback: (MutableList<ProductBean>) -> Unit
    ) {
        PUBLIC_NETWORK_MANAGER.post(this, url, hashMapOf<String, String>().apply {
            // promotionId is always sent, even as the empty default, while the other filters are
            // added only when non-empty.
            put("promotionId", promotionId)
            if (productCondition.isNotEmpty()) {
                put("productCondition", productCondition)
            }
            if (categoryCode.isNotEmpty()) {
                put("categoryCode", categoryCode)
            }
            if (brandId.isNotEmpty()) {
                put("brandId", brandId)
            }
            if (productList.isNotEmpty()) {
                // The ids are wrapped as objects and serialised into one string, because the form
                // map holds only strings. For example, ids a and b are sent as
                // [{"productId":"a"},{"productId":"b"}].
                var array = JSONArray()
                productList.forEach {
                    array.put(JSONObject().put("productId", it))
                }
                val productListJson = array.toString()// 商品集合
                put("productList", productListJson)
            }
            // Placed after every put, so the logged map matches exactly what is sent.
            LogUtil_d("dirPromotionProList", "===========params:$this")
        },
            object : NetworkCallbackImpl(isShowDialog, activity) {
                override fun successAny(result: JSONObject) {
                    super.successAny(result)
                    val type = object : TypeToken<MutableList<ProductBean>>() {}.type
                    // Products are read from the "data" key as a list and handed to
                    // successCallback.
                    val list: MutableList<ProductBean> = result.optString("data").generateEntity(type)
                    successCallback(list)
                }
            }
        )
    }

    /**
     * 检查促销活动是否满足条件
     */
    fun promotionSufficed(
        url: String,
        promotionId: String,
        productList: ArrayList<String> = arrayListOf(),
        successCallback: (String) -> Unit
    ) {
        // Builds the same productList string as dirPromotionProList, and an empty list leaves the
        // key out. The callback receives false as its dialog flag, whatever the caller wants.
        PUBLIC_NETWORK_MANAGER.post(this, url, hashMapOf<String, String>().apply {
            if (productList.isNotEmpty()) {
                var array = JSONArray()
                productList.forEach {
                    array.put(JSONObject().put("productId", it))
                }
                val productListJson = array.toString()// 商品集合
                put("productList", productListJson)
            }
            put("promotionId", promotionId)
        }, PromotionSufficedCallback(this, successCallback, false, activity)
        )
    }

    /**
     * 商品秒杀列表
     */
    fun proPurchaseList(url: String, pageIndex: Int, pageSize: Int = 20, flashSaleId: String = "", isShowDialog: Boolean = true) {
        // flashSaleId is added only when non-empty, and the reply goes to ProPurchaseListCallback,
        // which receives the presenter.
        PUBLIC_NETWORK_MANAGER.post(this, url, hashMapOf<String, String>().apply {
            put("pageIndex", pageIndex.toString())
            put("pageSize", pageSize.toString())
            if (flashSaleId.isNotEmpty()) {
                put("flashSaleId", flashSaleId)
            }
        }, ProPurchaseListCallback(this, isShowDialog, isShowDialog, activity)
        )
    }

    /**
     * 商品选品列表
     */
    fun proNewSelectList(url: String, pageIndex: Int, pageSize: Int = 20, materialId: String = "", isShowDialog: Boolean = true) {
        // materialId is optional in the same way as flashSaleId in proPurchaseList. The reply is
        // handled by ProNewSelectListCallback.
        PUBLIC_NETWORK_MANAGER.post(this, url, hashMapOf<String, String>().apply {
            put("pageIndex", pageIndex.toString())
            put("pageSize", pageSize.toString())
            if (materialId.isNotEmpty()) {
                put("materialId", materialId)
            }
        },
            ProNewSelectListCallback(this, isShowDialog, isShowDialog, activity)
        )
    }

    /**
     * 商品收藏
     */
    fun proCollection(url: String, productId: String, distDcId: String, position: Int = -1, productType: String = "", isPeriod: Boolean = false) {
        // distDcId is sent under the key "dcId". productType, position and productId go to
        // ProCollectionCallback rather than to the server, and position defaults to -1. The dialog
        // flag is fixed at true.
        PUBLIC_NETWORK_MANAGER.post(this, url, hashMapOf<String, String>().apply {
            put("productId", productId)
            put("dcId", distDcId)
        }, ProCollectionCallback(this, productType, productId, position, true, activity)
        )
    }

    /**
     * 查询单品详情信息
     */
    fun proSCDetail(url: String, productId: String, cellId: String = "", dcId: String = "") {
        // cellId and dcId are optional. The dialog flag is fixed at true, and the result reaches
        // the same proDetailSuccess view call as proDetail, parsed from the whole response.
        PUBLIC_NETWORK_MANAGER.post(this, url, hashMapOf<String, String>().apply {
            put("productId", productId)
            if (cellId.isNotEmpty()) {
                put("cellId", cellId)
            }
            if (dcId.isNotEmpty()) {
                put("dcId", dcId)
            }
        }, object : NetworkCallbackImpl(true, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<ProductBean>() {}.type
                mvpView.proDetailSuccess(result.toString().generateEntity(type))
            }
        })
    }


    /**
     * 商品搜索结果列表--（查询分类、品牌数据）
     * @param filter 搜索关键词
     * @param serviceType 供货类型
     * @param categoryCode 商品分类编码
     * @param brandId 品牌ID
     * @param propertyId 属性ID
     * @param orderCondition 排序的属性
     * @param orderConditionType 排序方式
     * @param havingStock 库存查询范围
     */
    fun proSearch(
        url: String,
        pageIndex: Int,
        pageSize: Int = 20,
        filter: String = "",
        havingStock: String = "",
        serviceType: String = "",
        categoryCode: String = "",
        brandId: String = "",
        propertyId: String = "",
        orderCondition: String = "",
        orderConditionType: String = "",
        isShowDialog: Boolean = true,
        recycler: VelveVoRecyclerView? = null,
        success: (
            pageInfo: PageDataBean<ProductBean>,
            categoryList: MutableList<CategoryBean>,
            brandList: MutableList<BrandBean>
        ) -> Unit,
        failure: () -> Unit = {}
    ) {
        // Unlike productList, every filter is sent, with empty ones as blank values. The key names
        // also differ (filter, serviceType, categoryCode, brandId, propertyId), so the two methods
        // cannot share a parameter builder as they stand.
        PUBLIC_NETWORK_MANAGER.post(this, url, hashMapOf<String, String>().apply {
            put("pageIndex", pageIndex.toString())
            put("pageSize", pageSize.toString())
            put("filter", filter)
            put("havingStock", havingStock)
            put("serviceType", serviceType)
            put("categoryCode", categoryCode)
            put("brandId", brandId)
            put("propertyId", propertyId)
            put("orderCondition", orderCondition)
            put("orderConditionType", orderConditionType)
        }, object : NetworkCallbackImpl(isShowDialog, activity, recycler) {
            // The recycler given to this callback goes to the base class together with the dialog
            // flag. The response carries three parts: a paged product list under productList, plus
            // categoryList and brandList.
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val pageType = object : TypeToken<PageDataBean<ProductBean>>() {}.type
                val categoryType = object : TypeToken<MutableList<CategoryBean>>() {}.type
                val brandType = object : TypeToken<MutableList<BrandBean>>() {}.type
                // The page is parsed from the nested productList string first. When it is null,
                // failure runs and categories and brands are never parsed or delivered.
                val pageInfo: PageDataBean<ProductBean>? = result.optString("productList").generateEntity(pageType)
                // 没有商品分页数据时按失败处理
                if (pageInfo == null) {
                    failure()
                    return
                }
                val categoryList: MutableList<CategoryBean> = result.optString("categoryList").generateEntity(categoryType)
                val brandList: MutableList<BrandBean> = result.optString("brandList").generateEntity(brandType)
                success(pageInfo, categoryList, brandList)
            }
        }
        )
    }

    /**
     * 按品类查询商品列表
     *  @param productGroupId 品类ID
     */
    fun couponProList(
        url: String,
        pageIndex: Int,
        pageSize: Int = 20,
        productGroupId: String = "",
        isShowDialog: Boolean = true,
        recycler: VelveVoRecyclerView? = null,
        success: (
            pageInfo: PageDataBean<ProductBean>
        ) -> Unit,
        failure: () -> Unit = {}
    ) {
        // productGroupId is always sent, blank when the caller gives none.
        PUBLIC_NETWORK_MANAGER.post(this, url, hashMapOf<String, String>().apply {
            put("pageIndex", pageIndex.toString())
            put("pageSize", pageSize.toString())
            put("productGroupId", productGroupId)
        }, object : NetworkCallbackImpl(isShowDialog, activity, recycler) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<PageDataBean<ProductBean>>() {}.type
                // Here the whole response is the page, not a nested key as in proSearch. A null
                // parse result goes to failure instead of success.
                val pageInfo: PageDataBean<ProductBean>? = result.toString().generateEntity(type)
                // 没有分页数据时按失败处理
                if (pageInfo == null) {
                    failure()
                    return
                }
                success(pageInfo)
            }
        }
        )
    }

    /**
     * 查询推荐分类
     */
    fun proRecommendedCategory(url: String, isShowDialog: Boolean = true, success: (categoryPageName: String, categoryList: MutableList<CategoryBean>) -> Unit) {
        // No parameters are sent. The categories come from "data" and the name from
        // "categoryPageName", which is an empty string when that key is missing.
        PUBLIC_NETWORK_MANAGER.post(this, url, null, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<MutableList<CategoryBean>>() {}.type
                val categoryList: MutableList<CategoryBean> = result.optString("data").generateEntity(type)
                // The page's name (the caller's first category entry) comes from the response.
                success(result.optString("categoryPageName"), categoryList)
            }
        })
    }

    /**
     * 查询推荐品牌
     */
    fun proRecommendedBrand(url: String, isShowDialog: Boolean = true, success: (brandList: MutableList<BrandBean>) -> Unit) {
        // Brands are read from the "data" key of a request without parameters and passed to
        // success.
        PUBLIC_NETWORK_MANAGER.post(this, url, null, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<MutableList<BrandBean>>() {}.type
                val brandList: MutableList<BrandBean> = result.optString("data").generateEntity(type)
                success(brandList)
            }
        })
    }

    /**
     * 商品列表-查询商品分类
     */
    fun proCategory2(url: String, isShowDialog: Boolean = true, parentId: String, success: (categoryList: MutableList<CategoryBean>) -> Unit) {
        // Sends the same parentId key as proCategory, but returns the list to the caller's lambda
        // from the "data" key instead of through a callback class and the view.
        PUBLIC_NETWORK_MANAGER.post(this, url, hashMapOf<String, String>().apply {
            put("parentId", parentId)// 父ID
        }, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<MutableList<CategoryBean>>() {}.type
                val categoryList: MutableList<CategoryBean> = result.optString("data").generateEntity(type)
                success(categoryList)
            }
        }
        )
    }

    /**
     * 商品列表-查询商品品牌
     */
    fun proBrand2(url: String, isShowDialog: Boolean = true, categoryCode: String, success: (brandList: MutableList<BrandBean>) -> Unit) {
        // Sends only categoryCode and hands the brands found under "data" to the lambda.
        PUBLIC_NETWORK_MANAGER.post(this, url, hashMapOf<String, String>().apply {
            put("categoryCode", categoryCode)// 分类编码
        }, object : NetworkCallbackImpl(isShowDialog, activity) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<MutableList<BrandBean>>() {}.type
                val brandList: MutableList<BrandBean> = result.optString("data").generateEntity(type)
                success(brandList)
            }
        }
        )
    }


}
