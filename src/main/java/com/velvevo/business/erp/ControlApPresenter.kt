/*
 * Sends POST requests through the shared network manager and passes the parsed results to
 * ControlApView. One call loads two brand lists at once, two load paged data, and one submits a
 * brand application. Each callback runs the superclass handler first, then parses the JSON with
 * Gson type tokens through generateList or generateEntity. A successful application also
 * broadcasts NOTIFY_ADD_APPLY_JOIN before the view is told.
 */
package com.velvevo.business.erp

import com.velvevo.erp.ccb.ProductBean
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.generateList
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.bean.PageDataBean
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class ControlApPresenter : BasePresenter<ControlApView>(){
    fun BrandFirstList(url: String,isShowDialog:Boolean = true){
        PUBLIC_NETWORK_MANAGER.post(this,url,null,object :NetworkCallbackImpl(isShowDialog){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // One type token serves both lists, because both arrays are parsed as ProductBean.
                val type = object : TypeToken<List<ProductBean>>() {}.type
                var brandInfoList:List<ProductBean>? = null
                var supplierBrandInfoList:List<ProductBean>? = null
                var tmpObj = result.optJSONObject("brandInfo")
                // isNull is true when "list" is absent or JSON null. In that case, or when the
                // value is not an array, the list stays null rather than empty.
                if(!tmpObj.isNull("list")){
                    var tmpArray = tmpObj.optJSONArray("list")
                    if(tmpArray != null){
                        val tmpStr = tmpArray.toString()
                        brandInfoList = generateList(tmpStr,type)
                    }
                }
                tmpObj = result.optJSONObject("supplierBrandInfo")
                if(!tmpObj.isNull("list")){
                    var tmpArray = tmpObj.optJSONArray("list")
                    if(tmpArray != null){
                        val tmpStr = tmpArray.toString()
                        supplierBrandInfoList = generateList(tmpStr,type)
                    }
                }
                // Both lists go to the view in one call, and either one may be null on its own.
                mvpView.brandInfoListSuccess(brandInfoList,supplierBrandInfoList)
            }
        }
        )
    }
    /**
     * Every parameter is sent as a string: pageIndex 2 with the default size becomes pageIndex="2"
     * and pageSize="20".
     */
    fun BrandOtherList(url: String,status :String,pageIndex: Int,pageSize:Int = 20,isShowDialog:Boolean = true){
        val map = HashMap<String,String>()
        map["pageIndex"] = pageIndex.toString()
        map["pageSize"] = pageSize.toString()
        map["status"] = status
        PUBLIC_NETWORK_MANAGER.post(this,url,map,object :NetworkCallbackImpl(isShowDialog,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object :TypeToken<PageDataBean<ProductBean>>(){}.type
                // The whole response is turned back into text and parsed as one
                // PageDataBean<ProductBean>.
                mvpView.brandOtherSuccess(generateEntity(result.toString(),type))
            }

        })
    }

    fun productList(url: String,pageIndex: Int,pageSize:Int = 20,brandId : String = "", service : String = "",isShowDialog:Boolean = true){
        val map = HashMap<String,String>()
        map["pageIndex"] = pageIndex.toString()
        map["pageSize"] = pageSize.toString()
        // An empty brandId leaves the key out entirely, so the request carries only the paging
        // fields.
        if(brandId.isNotEmpty()){
            map["brandId"] = brandId
        }
        PUBLIC_NETWORK_MANAGER.post(this,url,map,object :NetworkCallbackImpl(isShowDialog,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val type = object : TypeToken<PageDatasBean<ProductBean>>() {}.type
                mvpView.productListSuccess(generateEntity(result.toString(),type))
            }
        })
    }

    fun brandApply(url: String,brandId:String,isShowDialog:Boolean = true){
        val map = HashMap<String,String>()
        map["brandId"] = brandId
        PUBLIC_NETWORK_MANAGER.post(this,url,map,object :NetworkCallbackImpl(isShowDialog,activity){
            // This overrides success(), not successAny, so the response body is never read. The
            // broadcast goes out before the view callback runs.
            override fun success() {
                super.success()
                notifyReceivers(NOTIFY_ADD_APPLY_JOIN)
                mvpView.brandApplySuccess()
            }

        })
    }
}
