/*
 * Builds String maps for customer, sub-customer, supplier, role and customer-manager endpoints and
 * posts each to a caller-supplied url through PUBLIC_NETWORK_MANAGER with an anonymous
 * NetworkCallbackImpl. Replies arrive in successAny, success or successError overrides. These
 * either decode the JSON with Gson TypeToken types via generateEntity or generateList and pass the
 * beans to the CustomerView held in mvpView, or call caller lambdas. Each optional value is either
 * dropped when empty or sent as an empty string, depending on the method. The registration calls
 * getMsgImageCode, customerRegisterCode1 and customerRegister return their data through lambdas
 * rather than the view.
 */
package com.velvevo.erp.ccb

import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.BasePresenter
import com.velvevo.pub.bean.PageDataBean
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.generateList
import com.velvevo.pub.util.showToast
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

const val NOTIFY_CUSTOMER_ADD = "NOTIFY_CUSTOMER_ADD"
const val NOTIFY_CUSTOMER_SUPPLIER_ADD = "NOTIFY_CUSTOMER_SUPPLIER_ADD"

const val NOTIFY_CUSTOMER_MANAGER = "NOTIFY_CUSTOMER_MANAGER"
const val NOTIFY_MY_CUSTOMER = "NOTIFY_BALANCE_ACCOUNT"

/**
 * 客户和供应商接口
 */
class CustomerPresenter : BasePresenter<CustomerView>() {
//该注册页面已经弃用了
    @Deprecated("注册页面调整", replaceWith = ReplaceWith(expression = "customerRegister"))
    fun customerAdd(url: String,customerName:String, customerContactName:String, customerMobilePhone:String, customerTelephone:String, customerAddress:String, customerAreaId:String,
                    subCustomerName:String,subCustomerContactName:String,subCustomerMobilePhone:String,subCustomerTelephone:String,subCustomerAddress:String,subCustomerAreaId:String,subCustomerProviderUserId:String ="0",
                    receiverName:String,receiveMobilePhone:String,receiveTelephone:String,receiveAddress:String,receiveRegionId:String,
                    customerUserMobilePhone:String,businessArea:String,licenseImgUrl:String ="",doorHeadImgUrl:String ="",storeInternalImgUrl:String ="",idCardFrontImgUrl:String ="",idCardBackGroundImgUrl:String =""){

        // Every argument goes into the map unconditionally, so omitted image URLs are sent as ""
        // and subCustomerProviderUserId as "0"; e.g. a caller passing only the required fields
        // still sends all 26 keys.
        var map = HashMap<String, String>()
        map.put("customerName",customerName)
        map.put("customerContactName",customerContactName)
        map.put("customerMobilePhone",customerMobilePhone)
        map.put("customerTelephone",customerTelephone)
        map.put("customerAddress",customerAddress)
        map.put("customerAreaId",customerAreaId)

        map.put("subCustomerName",subCustomerName)
        map.put("subCustomerContactName",subCustomerContactName)
        map.put("subCustomerMobilePhone",subCustomerMobilePhone)
        map.put("subCustomerTelephone",subCustomerTelephone)
        map.put("subCustomerAddress",subCustomerAddress)
        map.put("subCustomerAreaId",subCustomerAreaId)
        map.put("subCustomerProviderUserId",subCustomerProviderUserId)

        map.put("receiverName",receiverName)
        map.put("receiveMobilePhone",receiveMobilePhone)
        map.put("receiveTelephone",receiveTelephone)
        map.put("receiveAddress",receiveAddress)
        map.put("receiveRegionId",receiveRegionId)

        map.put("customerUserMobilePhone",customerUserMobilePhone)
        map.put("licenseImgUrl",licenseImgUrl)
        map.put("doorHeadImgUrl",doorHeadImgUrl)
        map.put("storeInternalImgUrl",storeInternalImgUrl)
        map.put("businessArea",businessArea)
        map.put("idCardFrontImgUrl",idCardFrontImgUrl)
        map.put("idCardBackGroundImgUrl",idCardBackGroundImgUrl)

        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(true,activity = activity) {

            // The first NetworkCallbackImpl argument is fixed to true here, while
            // customerRegister, customerRegisterCode and the paged lists forward a caller flag in
            // that slot.
            override fun successAny(result: JSONObject) {
                // Each handler calls super before acting, so whatever NetworkCallbackImpl does
                // with the reply runs before the view callback; the response body itself is not
                // read here.
                super.successAny(result)
                mvpView.customerAddSuccess()
            }
        })
    }

    /**
     * 注册子客户
     * @param url
     * @param flag
     * @param subCustomerMobilePhone 手机号
     * @param phoneCode 短信验证码
     * @param subCustomerName 子客户名称
     * @param subCustomerContactName 子客户联系人
     * @param receiveAddress 子客户收货地址-详细地址
     * @param receiveRegionId 子客户收货地址-地区 code
     * @param licenseImgUrl
     * @param doorHeadImgUrl
     * @param storeInternalImgUrl
     * @param rcdServiceManager 邀请 userId
     * @param success 成功回调
     */
    fun customerRegister(url: String,flag:Boolean =true,subCustomerMobilePhone: String,phoneCode: String,subCustomerName: String,subCustomerContactName: String,receiveAddress: String,
                         receiveRegionId: String,
                         licenseImgUrl: String,doorHeadImgUrl: String,storeInternalImgUrl: String,rcdServiceManager: String ="",success:(String)->Unit){

        // The nine fields below are sent even when empty; only rcdServiceManager is optional. With
        // rcdServiceManager = "" the map holds nine keys, and any other value makes ten.
        var map = HashMap<String, String>()
        map.put("subCustomerMobilePhone",subCustomerMobilePhone)
        map.put("subCustomerName",subCustomerName)
        map.put("subCustomerContactName",subCustomerContactName)

        map.put("receiveRegionId",receiveRegionId)
        map.put("receiveAddress",receiveAddress)

        map.put("licenseImgUrl",licenseImgUrl)
        map.put("phoneCode",phoneCode)
        map.put("doorHeadImgUrl",doorHeadImgUrl)
        map.put("storeInternalImgUrl",storeInternalImgUrl)

        if(rcdServiceManager.isNotEmpty()){
            map.put("rcdServiceManager",rcdServiceManager)
        }

        // flag is forwarded as NetworkCallbackImpl's first argument, the slot other methods fill
        // from isShowDialog.
        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(flag,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

//                registerPromptMessage	文案提示

                val registerPromptMessage = if(result.isNull("registerPromptMessage")){
                    ""
                }else{
                    result.getString("registerPromptMessage")
                }
                success(registerPromptMessage)
            }
        })
    }

    fun customerRegisterCode(url: String,isShowDialog:Boolean =true,mobilePhone: String,success:()->Unit={}){

        // Posts only mobilePhone; the reply body is ignored, and success, a no-op by default, runs
        // from the plain success() hook after super.success().
        var map = HashMap<String, String>()
        map.put("mobilePhone",mobilePhone)

        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(isShowDialog,activity = activity) {

            override fun success() {
                super.success()
                success()
            }
        })
    }

    /**
     * Takes sn before captcha, the reverse of the (captcha, sn) order in which getMsgImageCode's
     * lambda delivers them, so callers chaining the two must swap the arguments.
     */
    fun customerRegisterCode1(url: String,mobilePhone: String,sn: String, captcha: String, success:()->Unit, failure:(errorMsg: String)->Unit){

        var map = HashMap<String, String>()
        map.put("mobilePhone",mobilePhone)
        map.put("sn",sn)
        map.put("captcha",captcha)

        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(true,activity = activity) {

            override fun success() {
                super.success()
                success()
            }

            // Overrides successError without calling super: it calls dismiss() and then hands the
            // server's errorMsg to failure; result and status are not used.
            override fun successError(result: JSONObject?, errorMsg: String, status: Int) {
                dismiss()
                failure(errorMsg)
            }
        })
    }

    fun getMsgImageCode(url: String, success:(captcha:String,sn:String)-> Unit){
        // Posts an empty parameter map; the only output is the captcha and sn pair read from the
        // reply.
        var map = HashMap<String, String>()

        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(true,activity = activity) {

            override fun success() {
                super.success()

            }

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                // success fires only when captcha is present and non-null; otherwise the caller
                // gets no callback at all. sn is read with optString, so a missing sn arrives as
                // "".
                if (!result.isNull("captcha")) {
                    val captcha = result.optString("captcha");
                    val sn = result.optString("sn");

                    success(captcha,sn)
                }
            }
        })
    }

    fun customerUpdate(url: String,customerId:String,customerName:String,customerShortName:String,customerContactName:String,customerMobilePhone:String,customerTelephone:String,
                       customerAddress:String,customerAreaId:String
    ){

        // All eight fields, customerId included, are sent unconditionally; success is reported
        // through the same customerAddSuccess callback that customerAdd uses.
        var map = HashMap<String, String>()
        map.put("customerId",customerId)
        map.put("customerName",customerName)
        map.put("customerShortName",customerShortName)
        map.put("customerContactName",customerContactName)
        map.put("customerMobilePhone",customerMobilePhone)
        map.put("customerTelephone",customerTelephone)
        map.put("customerAddress",customerAddress)
        map.put("customerAreaId",customerAreaId)
        // Logs the full parameter map under the tag "customerAdd" before posting, phone numbers
        // included.
        LogUtil_d("customerAdd", "params:" + map.toString())
        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(true,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                mvpView.customerAddSuccess()
            }

        })
    }

    fun supplierAdd(url: String,id:String,customerId:String, customerName:String, customerContactName:String, customerMobilePhone:String, customerTelephone:String, customerAddress:String, customerAreaId:String,
                    subCustomerName:String,subCustomerContactName:String,subCustomerMobilePhone:String,subCustomerTelephone:String,subCustomerAddress:String,subCustomerAreaId:String,subCustomerProviderUserId:String,
                    receiverName:String,receiveMobilePhone:String,receiveTelephone:String,receiveAddress:String,receiveRegionId:String,
                    customerUserMobilePhone:String, useStatus:String = "",licenseImgUrl:String ="",doorHeadImgUrl:String ="",storeInternalImgUrl:String ="",businessArea:String = "",idCardBackGroundImgUrl:String = "",idCardFrontImgUrl:String = ""){

        // id is added only when non-empty, so id = "" produces a request with no id key at all,
        // while customerId is always sent.
        var map = HashMap<String, String>()

        if(id.isNotEmpty()){
            map.put("id",id)
        }

        map.put("customerId",customerId)
        map.put("customerName",customerName)
        map.put("customerContactName",customerContactName)
        map.put("customerMobilePhone",customerMobilePhone)
        map.put("customerTelephone",customerTelephone)
        map.put("customerAddress",customerAddress)
        map.put("customerAreaId",customerAreaId)

        map.put("subCustomerName",subCustomerName)
        map.put("subCustomerContactName",subCustomerContactName)
        map.put("subCustomerMobilePhone",subCustomerMobilePhone)
        map.put("subCustomerTelephone",subCustomerTelephone)
        map.put("subCustomerAddress",subCustomerAddress)
        map.put("subCustomerAreaId",subCustomerAreaId)
        map.put("subCustomerProviderUserId",subCustomerProviderUserId)

        map.put("receiverName",receiverName)
        map.put("receiveMobilePhone",receiveMobilePhone)
        map.put("receiveTelephone",receiveTelephone)
        map.put("receiveAddress",receiveAddress)
        map.put("receiveRegionId",receiveRegionId)

        map.put("customerUserMobilePhone",customerUserMobilePhone)
        map.put("licenseImgUrl",licenseImgUrl)
        map.put("doorHeadImgUrl",doorHeadImgUrl)
        map.put("storeInternalImgUrl",storeInternalImgUrl)

        // useStatus, businessArea and both ID-card image URLs are sent only when non-empty, while
        // licenseImgUrl, doorHeadImgUrl and storeInternalImgUrl always go out, as "" when
        // defaulted; e.g. businessArea = "" drops the key here, whereas customerAdd always sends
        // it.
        if(useStatus.isNotEmpty()){
            map.put("useStatus",useStatus)
        }

        if(businessArea.isNotEmpty()){
            map.put("businessArea",businessArea)
        }

        if(idCardBackGroundImgUrl.isNotEmpty()){
            map.put("idCardBackGroundImgUrl",idCardBackGroundImgUrl)
        }

        if(idCardFrontImgUrl.isNotEmpty()){
            map.put("idCardFrontImgUrl",idCardFrontImgUrl)
        }

        LogUtil_d("customerAdd", "params:" + map.toString())
        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(true,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                // Reports through customerAddSuccess, as customerAdd, customerUpdate and
                // supplierUpdate do, so the view receives all four results through one method.
                mvpView.customerAddSuccess()
            }

        })
    }

    fun supplierUpdate(url: String,id:String,subCustomerContactName:String,subCustomerMobilePhone:String){
        // Sends id only when non-empty plus the two contact fields, always present; success is
        // again reported through customerAddSuccess.
        var map = HashMap<String, String>()
        if(id.isNotEmpty()){
            map.put("id",id)
        }
        map.put("subCustomerContactName", subCustomerContactName)
        map.put("subCustomerMobilePhone",subCustomerMobilePhone)

        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(true,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                mvpView.customerAddSuccess()
            }

        })
    }

    fun myCusMngAdd(url: String,id:String,name: String,mobilePhone:String,telephone:String = "",email:String,department:String,title:String,position:String,scbRoleId:String,scbDataAuthType: String,
                    scbDataAuthString: String,subCustomerDataAuthType: String,description:String,useStatus: String){
        // Only id is conditional; telephone defaults to "" yet is still sent, as are all scb*
        // authorization fields and useStatus. Success goes to myCusMngAddSuccess.
        var map = HashMap<String, String>()

        if(id.isNotEmpty()){
            map.put("id",id)
        }
        map.put("name", name)
        map.put("mobilePhone",mobilePhone)
        map.put("telephone",telephone)
        map.put("email",email)
        map.put("department",department)
        map.put("title",title)
        map.put("position",position)
        map.put("scbRoleId",scbRoleId)
        map.put("scbDataAuthType",scbDataAuthType)
        map.put("scbDataAuthString",scbDataAuthString)
        map.put("subCustomerDataAuthType",subCustomerDataAuthType)
        map.put("description",description)
        map.put("useStatus",useStatus)

        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(true,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                mvpView.myCusMngAddSuccess()
            }

        })
    }

    fun myCusMngDetail(url: String,id:String){
        var map = HashMap<String, String>()
        map.put("id",id)

        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(true,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                // The whole response object, turned back into a String, is decoded with the
                // CustomerBean type by generateEntity and delivered as a single bean to
                // myCusMngDetailSuccess.
                val type = object : TypeToken<CustomerBean>() {}.type
                mvpView.myCusMngDetailSuccess(generateEntity(result.toString(),type))
            }

        })
    }

    /**
     * 我的客户-》客户管理-》客户列表
     * @param url
     * @param searchCondition
     * @param isShowDialog
     * @param pageIndex
     * @param pageSize
     */
    fun myCcustomerUserList(url: String,searchCondition: String = "",pageIndex: Int =1,pageSize: Int =20,isShowDialog:Boolean =true){

        // searchCondition is left out when empty, while pageIndex and pageSize are always sent as
        // decimal strings; with the defaults these are "1" and "20".
        var map = HashMap<String, String>()
        if(searchCondition.isNotEmpty()){
            map.put("searchCondition",searchCondition)
        }
        map.put("pageIndex",pageIndex.toString())
        map.put("pageSize",pageSize.toString())

        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(isShowDialog,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                // The anonymous TypeToken subclass keeps PageDataBean<CustomerBean> despite
                // erasure, letting the whole response, not a nested field, decode as one page; it
                // goes to customerManagerListSuccess, which customerUserList also feeds.
                val type = object : TypeToken<PageDataBean<CustomerBean>>() {}.type
                mvpView.customerManagerListSuccess(generateEntity(result.toString(),type))
            }
        })
    }

    fun proProviderUser(url: String, page: Int =1,pageSize: Int =Integer.MAX_VALUE){
        // pageSize defaults to Integer.MAX_VALUE, sent as "2147483647", so unless the caller
        // passes a size the request asks for one page as large as an Int allows.
        var map = HashMap<String, String>()
        map.put("pageIndex",page.toString())
        map.put("pageSize",pageSize.toString())

        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(true,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                val type = object : TypeToken<List<ProviderUserBean>>() {}.type
                // optJSONArray yields null when list is missing or not an array; then a toast is
                // shown and ProviderUserListSuccess is never called, while an empty array still
                // goes through generateList to the view.
                var jsonArray = result.optJSONArray("list")
                if(jsonArray==null){
                    showToast("没有查询到数据")
                }else{
                    // Only the list array is decoded; any other fields in the reply, paging data
                    // included, are not read.
                    mvpView.ProviderUserListSuccess(generateList(jsonArray.toString(),type))
                }
            }

        })
    }


    fun proFunction(url: String, page: Int =1,pageSize: Int =Integer.MAX_VALUE){
        var map = HashMap<String, String>()
        map.put("pageIndex",page.toString())
        map.put("pageSize",pageSize.toString())

        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(true,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                // Same list handling as proProviderUser, with entries decoded as FunctionBean and
                // delivered to FunctionListSuccess.
                val type = object : TypeToken<List<FunctionBean>>() {}.type
                var jsonArray = result.optJSONArray("list")
                if(jsonArray==null){
                    showToast("没有查询到数据")
                }else{
                    mvpView.FunctionListSuccess(generateList(jsonArray.toString(),type))
                }
            }

        })
    }

    fun proSubCustomerList(url: String, customerId:String, page: Int =1,pageSize: Int =Integer.MAX_VALUE){
        var map = HashMap<String, String>()
        // customerId is always sent, even when empty; paging defaults match proProviderUser.
        map.put("customerId",customerId)
        map.put("pageIndex",page.toString())
        map.put("pageSize",pageSize.toString())

        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(true,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                // Entries decode as SubCustomerBean; if there is no list array, the toast replaces
                // the SubCustomerListSuccess callback.
                val type = object : TypeToken<List<SubCustomerBean>>() {}.type
                var jsonArray = result.optJSONArray("list")
                if(jsonArray==null){
                    showToast("没有查询到数据")
                }else{
                    mvpView.SubCustomerListSuccess(generateList(jsonArray.toString(),type))
                }
            }

        })
    }

    fun proCcbRoles(url: String, page: Int =1,pageSize: Int =Integer.MAX_VALUE){
        var map = HashMap<String, String>()
        map.put("pageIndex",page.toString())
        map.put("pageSize",pageSize.toString())

        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(true,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                // Entries decode as CcbRolesBean for CcbRolesListSuccess, with the same toast-only
                // fallback when list is absent.
                val type = object : TypeToken<List<CcbRolesBean>>() {}.type
                var jsonArray = result.optJSONArray("list")
                if(jsonArray==null){
                    showToast("没有查询到数据")
                }else{
                    mvpView.CcbRolesListSuccess(generateList(jsonArray.toString(),type))
                }
            }

        })
    }

    fun proSupplier(url: String, page: Int =1,pageSize: Int =Integer.MAX_VALUE){
        var map = HashMap<String, String>()
        map.put("pageIndex",page.toString())
        map.put("pageSize",pageSize.toString())

        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(true,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                // Entries decode as SupplierBean and go to SupplierrListSuccess; a missing list
                // again yields only the toast.
                val type = object : TypeToken<List<SupplierBean>>() {}.type
                var jsonArray = result.optJSONArray("list")
                if(jsonArray==null){
                    showToast("没有查询到数据")
                }else{
                    mvpView.SupplierrListSuccess(generateList(jsonArray.toString(),type))
                }
            }

        })
    }

    fun proCustomerSelect(url: String, customerId: String ="",page: Int =1,pageSize: Int =Integer.MAX_VALUE){
        var map = HashMap<String, String>()
        // customerId defaults to "" and is still sent, unlike searchCondition in the paged lists,
        // which is dropped when empty.
        map.put("customerId",customerId)
        map.put("pageIndex",page.toString())
        map.put("pageSize",pageSize.toString())

        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(true,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                val type = object : TypeToken<List<CustomerUserBean>>() {}.type
                var jsonArray = result.optJSONArray("list")
                if(jsonArray==null){
                    showToast("没有查询到数据")
                }else{
                    mvpView.CustomerSelectSuccess(generateList(jsonArray.toString(),type))
                }
            }

        })
    }

    /**
     * 客户管理列表
     */
    fun customerList(url: String,searchCondition: String = "",pageIndex: Int =1,pageSize: Int =20,isShowDialog:Boolean =true){

        // Same request shape and defaults as myCcustomerUserList; the decoded page goes to
        // customerListSuccess instead.
        var map = HashMap<String, String>()
        if(searchCondition.isNotEmpty()){
            map.put("searchCondition",searchCondition)
        }
        map.put("pageIndex",pageIndex.toString())
        map.put("pageSize",pageSize.toString())

        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(isShowDialog,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                val type = object : TypeToken<PageDataBean<CustomerBean>>() {}.type
                mvpView.customerListSuccess(generateEntity(result.toString(),type))
            }
        })
    }
    /**
     * 客户管理列表 logic客户--》》法人代表；
     */
    fun customerSubList(url: String,searchCondition: String = "",pageIndex: Int =1,pageSize: Int =20,isShowDialog:Boolean =true){

        // Identical parameters again; only the receiving callback, customerSubListSuccess,
        // differs.
        var map = HashMap<String, String>()
        if(searchCondition.isNotEmpty()){
            map.put("searchCondition",searchCondition)
        }
        map.put("pageIndex",pageIndex.toString())
        map.put("pageSize",pageSize.toString())

        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(isShowDialog,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                val type = object : TypeToken<PageDataBean<CustomerBean>>() {}.type
                mvpView.customerSubListSuccess(generateEntity(result.toString(),type))
            }
        })
    }


    /**
     * 客户管理列表
     */
    fun customerUserList(url: String,searchCondition: String = "",pageIndex: Int =1,pageSize: Int =20,isShowDialog:Boolean =true){

        // Same request and decoding as myCcustomerUserList, including the
        // customerManagerListSuccess callback, so results from both methods reach the view through
        // one method.
        var map = HashMap<String, String>()
        if(searchCondition.isNotEmpty()){
            map.put("searchCondition",searchCondition)
        }
        map.put("pageIndex",pageIndex.toString())
        map.put("pageSize",pageSize.toString())

        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(isShowDialog,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                val type = object : TypeToken<PageDataBean<CustomerBean>>() {}.type
                mvpView.customerManagerListSuccess(generateEntity(result.toString(),type))
            }
        })
    }

    /**
     * 客户管理添加
     * @param url
     * @param id 客户管理id
     * @param customerId 客户id
     * @param name 用户名称
     * @param mobilePhone  手机号
     * @param ccbRoleId 角色
     * @param ccbDataAuthType 数据权限
     * @param ccbDataAuthString 指定内容
     * @param useStatus 状态
     */
    fun proCustomerUserCommit(url: String,id: String,customerId: String,name: String,mobilePhone: String,ccbRoleId: String,ccbDataAuthType: String,
                                ccbDataAuthString: String,useStatus: String ="",isShowDialog:Boolean =true){
        // id and useStatus are the only optional keys, each left out when empty; e.g. id = "" and
        // useStatus = "" send six keys: customerId, name, mobilePhone and the three ccb fields.
        var map = HashMap<String, String>()

        if(id.isNotEmpty()){
            map.put("id",id)
        }
        map.put("customerId",customerId)
        map.put("name",name)
        map.put("mobilePhone",mobilePhone)

        map.put("ccbRoleId",ccbRoleId)
        map.put("ccbDataAuthType",ccbDataAuthType)
        map.put("ccbDataAuthString",ccbDataAuthString)

        if(useStatus.isNotEmpty()){
            map.put("useStatus",useStatus)
        }

        PUBLIC_NETWORK_MANAGER.post(this,url,map,object : NetworkCallbackImpl(isShowDialog,activity = activity){
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                mvpView.customerManagerAddSuccess()
            }
        })
    }

    fun customerManagerDetail(url: String,id:String =""){
        var map = HashMap<String, String>()
        // id defaults to "" and is sent regardless; decoding matches myCusMngDetail, but the bean
        // goes to customerManagerDetailSuccess.
        map.put("id",id)

        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(true,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                val type = object : TypeToken<CustomerBean>() {}.type
                mvpView.customerManagerDetailSuccess(generateEntity(result.toString(),type))
            }

        })
    }

    fun customerDetail(url: String,id:String ="",status:String=""){
        var map = HashMap<String, String>()
        // Both id and status are sent even when they are the empty defaults; the reply decodes as
        // one CustomerBean for customeDetailSuccess.
        map.put("id",id)
        map.put("status",status)
        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(true,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                val type = object : TypeToken<CustomerBean>() {}.type
                mvpView.customeDetailSuccess(generateEntity(result.toString(),type))
            }

        })
    }

    fun customerSubDetail(url: String,id:String ="",status:String =""){
        var map = HashMap<String, String>()
        // Same request as customerDetail; only the receiving callback, customeSubDetailSuccess,
        // differs.
        map.put("id",id)
        map.put("status",status)
        PUBLIC_NETWORK_MANAGER.post(this,url,map, object : NetworkCallbackImpl(true,activity = activity) {

            override fun successAny(result: JSONObject) {
                super.successAny(result)

                val type = object : TypeToken<CustomerBean>() {}.type
                mvpView.customeSubDetailSuccess(generateEntity(result.toString(),type))
            }

        })
    }
}
