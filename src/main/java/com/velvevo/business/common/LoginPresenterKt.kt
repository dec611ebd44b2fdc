/*
 * Shared-preference keys and JSON field names used by the login flow. Several constants are both
 * the response field that is read and the key its value is stored under.
 */
@file:JvmName("LoginPresenterKt")

package com.velvevo.business.common

const val SP_LOGIN_TYPE = "sp_login_type"

const val SP_LOGIN_PROVIDER_ADMIN = "admin"//是否是平台账户

const val SP_USER_CODE = "sp_user_code"

const val SP_USER_PHONE = "sp_user_phone"

const val SP_ACCOUNT_USER_ID = "imid"

const val SP_ACCOUNT_TOTAL_USER_ID = "userId"

const val SP_ACCOUNT_SUB_ID = "subCustomerId"

const val SP_JSSESSION_ID = "jsessionid"

const val SP_IS_SHOW_ORIGINAL_PRICE = "isShowOriginalPrice"    //是否显示原价，0:显示 1:隐藏

const val SP_ACCOUNT_COMPANY = "imCompany"    //用户所属企业

const val SP_ACCOUNT_NAME = "imName"    //用户姓名

const val SP_ACCOUNT_PHONE = "imMobilePhone"  //用户电话
