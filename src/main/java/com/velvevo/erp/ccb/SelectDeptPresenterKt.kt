/*
 * Holds the preference key names used when storing the select-dept reply. Several keys equal the
 * JSON field names in that reply, so SelectDeptPresenter uses SP_OSS_PRO_SHOW_DIST_QTY and both
 * transfer-record constants as the field name and the key.
 */
@file:JvmName("SelectDeptPresenterKt")

package com.velvevo.erp.ccb

/**
 * Serves both as the reply field name and as the preference key.
 */
const val SP_TRANSFER_RECORD_BANK = "msgTransferRecordBank"

const val SP_TRANSFER_RECORD = "msgTransferRecord"

//服务热线
const val SP_SERVER_PHONE = "SP_SERVER_PHONE"
//供货商id
const val SP_SUPPLIER_ID = "SP_SUPPLIER_ID"
//供货商名称
const val SP_SUPPLIER_NAME = "SP_SUPPLIER_NAME"
//供货商电话
const val SP_SUPPLIER_PHONE = "SP_SUPPLIER_PHONE"

//oss access id
const val SP_OSS_ACCESS_KEY_ID = "accessKeyId"
const val SP_OSS_ACCESS_KEY_SECRET = "accessKeySecret"
const val SP_OSS_END_POINT = "endpoint"
const val SP_OSS_BUCKET_NAME = "bucketName"

//oss地址前缀
const val SP_OSS_UPLOAD_URL = "ossImgUrl"
//图片上传路径
const val SP_OSS_UPLOAD_PATH = "ossUploadPath"
//客户退单图片上传路径
const val SP_OSS_RETURN_UPLOAD_PATH = "ossReturnUploadPath"
//客户图片上传路径
const val SP_OSS_CUSTOMER_UPLOAD_PATH = "ossCustomerUploadPath"

const val SP_OSS_PRO_SHOW_DIST_QTY = "showDistQty" // 代发商品库存
