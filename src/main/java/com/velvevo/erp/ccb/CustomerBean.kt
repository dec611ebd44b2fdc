package com.velvevo.erp.ccb

/**
 * code	客户编码
 * name	客户名称
 * id	主键id
 * mobilePhone	联系人手机号
 * contactorName	联系人姓名
 * customerAddress	客户地址
 * customerName	客户名称
 * status	状态
 * dataAuthString	数据权限
 * customerId	客户ID
 * roleId	角色ID
 * description	描述
 * telephone	客户电话
 * title	抬头
 * dataAuthType	数据权限类型
 * subName	分公司名称
 * roleName	角色名称
 * position	职位
 * department	部门名称
 * email	邮箱
 * subCustomerAreaName	分公司客户地区名称
 * subCustomerShortName	客户简称
 * customerAreaId	客户地区ID
 * subCustomerProviderUserId	客户业务员ID
 * customerContactName	客户联系人名称
 * subCustomerName	客户名称
 * receiveRegionId	配送地区ID
 * receiveMobilePhone	配送联系方式
 * customerAreaName	地区名称
 * receiveAddress	配送地址
 * receiverName	配送人名称
 * customerTelephone	联系人电话
 * subCustomerAreaId	分公司客户地区ID
 * customerShortName	客户简称
 * receiveRegionName	配送地区名称
 * subCustomerMobilePhone	客户联系人电话
 * subCustomerProviderUserName	客户业务员名称
 * customerMobilePhone	客户联系人电话
 * customerUserMobilePhone	客户用户联系人电话
 * subCustomerTelephone	客户电话
 * receiveTelephone	配送联系电话
 * subCustomerAddress	客户地址
 * subCustomerContactName	客户联系人名称
 * createTime	创建时间
 * subCustomerDataAuthType	客户数据权限类型
 * useStatus	启用状态
 * admin	是否管理员
 */
data class CustomerBean(
        val code:String,
        var name:String,
        val id:String,
        var mobilePhone:String,
        val contactorName:String,
        val customerAddress:String,
        val customerName:String,
        val status:String,
        val dataAuthString:String,
        val customerId:String,
        val roleId:String,
        val description:String,
        val telephone:String,
        val title:String,
        val dataAuthType:String,
        val subName:String,
        val roleName:String,
        val position:String,
        val department:String,
        val email:String,
        val subCustomerAreaName:String,
        val subCustomerShortName:String,
        val customerAreaId:String,
        val subCustomerProviderUserId:String,
        val customerContactName:String,
        val subCustomerName:String,
        val receiveRegionId:String,
        val receiveMobilePhone:String,
        val customerAreaName:String,
        val receiveAddress:String,
        val receiverName:String,
        val customerTelephone:String,
        val subCustomerAreaId:String,
        val customerShortName:String,
        val receiveRegionName:String,
        val subCustomerMobilePhone:String,
        val subCustomerProviderUserName:String,
        val customerMobilePhone:String,
        val customerUserMobilePhone:String,
        val subCustomerTelephone:String,
        val receiveTelephone:String,
        val subCustomerAddress:String,
        val subCustomerContactName:String,
        val createTime:String,
        val subCustomerDataAuthType:String,
        val useStatus:String,
        val admin:String,

        var licenseImgUrl:String = "",//营业执照照片URL
        var doorHeadImgUrl:String = "",//门店照片URL
        var storeInternalImgUrl:String = "",//门店内部照片URL
        var idCardFrontImgUrl:String = "",//法人身份证正面照片URL
        var idCardBackGroundImgUrl:String = "",//法人身份证反面照片URL

        var businessArea:String =""//营业面积
)
