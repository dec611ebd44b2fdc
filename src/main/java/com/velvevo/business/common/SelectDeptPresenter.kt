/*
 * Posts the chosen department id under "bizDeptId" to the given URL and, on success, saves the
 * department and its cart counts to shared preferences before telling the view. The two public
 * methods differ only in the Boolean handed to NetworkCallbackImpl: the silent one uses the
 * default false.
 */
package com.velvevo.business.common

import com.velvevo.erp.ccb.SelectDeptView
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.putSharedPreString
import org.json.JSONObject

class SelectDeptPresenter : BasePresenter<SelectDeptView>(){
    fun silentSelectDept(url:String,id:String){
        selectDept(url, id)
    }
    fun highProfileSelectDept(url:String,id:String){
        selectDept(url, id,true)
    }
    private fun selectDept(url:String,id:String,flag:Boolean = false){
        val map = HashMap<String,String>()
        map["bizDeptId"] = id
        PUBLIC_NETWORK_MANAGER.post(this,url,map,object :NetworkCallbackImpl(flag,activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                // The id comes from the request argument, not the response. optString gives an
                // empty string for a missing key, so absent fields overwrite stored values with
                // "".
                putSharedPreString("sp_store_id",id)
                var tmp = result.optString("deptName")
                putSharedPreString("sp_store_name",tmp)
                tmp = result.optString("totalQty")
                putSharedPreString("sp_cart_num",tmp)
                tmp = result.optString("supplierTotalQty")
                putSharedPreString("sp_cart_ds_num",tmp)
                tmp = result.optString("specialTotalQty")
                putSharedPreString("sp_cart_sc_num",tmp)
                // The view is called only after all five preferences are written, so it can read
                // them back at once.
                mvpView.selectDeptSuccess()
            }
        })
    }
}
