/*
 * Wraps the push SDK in three steps. initPush hands vendor channel ids, keys and debug flags to
 * XGPushConfig. registerPush registers the device and binds one account, but only inside its
 * success callback. deleteAccount clears the device's accounts and passes the outcome on to an
 * optional callback.
 */
package com.velvevo.push

import android.util.Log

import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_APPLICATION
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager

fun initPush(miAppId:String, miAppKey:String,
             mzAppId:String, mzAppKey:String,
             oppoAppKey:String,oppoSecret:String, isDebug:Boolean){
    LogUtil_d("PushConstant","initPush")
    // isDebug feeds both this vendor debug switch and the SDK's own debug mode below.
    XGPushConfig.setHuaweiDebug(isDebug)
    XGPushConfig.setMiPushAppId(PUBLIC_APPLICATION, miAppId)
    XGPushConfig.setMiPushAppKey(PUBLIC_APPLICATION, miAppKey)
    XGPushConfig.setOppoPushAppId(PUBLIC_APPLICATION, oppoAppKey)
    XGPushConfig.setOppoPushAppKey(PUBLIC_APPLICATION, oppoSecret)
    XGPushConfig.setMzPushAppId(PUBLIC_APPLICATION,mzAppId)
    XGPushConfig.setMzPushAppKey(PUBLIC_APPLICATION,mzAppKey)
    XGPushConfig.enableDebug(PUBLIC_APPLICATION, isDebug);
    // Vendor channels are enabled on every call, whatever isDebug is.
    XGPushConfig.enableOtherPush(PUBLIC_APPLICATION, true)
}

/**
 * Registers the device for push and, once registered, binds the given account to it.
 */
fun registerPush(account:String){
    XGPushManager.registerPush(PUBLIC_APPLICATION, object : XGIOperateCallback {
        override fun onSuccess(data: Any, flag: Int) {
            Log.i("TPush", "注册成功，设备token为：" + data)
            val callback = object : XGIOperateCallback {
                override fun onSuccess(data: Any?, flag: Int) {
                    Log.i("TPush", "绑定账号成功：" + data)
                }

                override fun onFail(data: Any?, errCode: Int, msg: String?) {
                    Log.i("TPush", "绑定账号失败，错误码：" + errCode + ",错误信息：" + msg)
                }
            }

            val list:MutableList<XGPushManager.AccountInfo> = mutableListOf()
            // The account goes in as a one-item list of type UNKNOWN. Binding runs only after
            // registration has succeeded, so a failed registration binds nothing.
            list.add(XGPushManager.AccountInfo(XGPushManager.AccountType.UNKNOWN.value,account))
            XGPushManager.upsertAccounts(PUBLIC_APPLICATION, list,callback)
        }

        override fun onFail(data: Any, errCode: Int, msg: String) {
            Log.i("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg)
        }
    })
}


fun deleteAccount(account:String="",callback: XGIOperateCallback? = null){
    // Clears all accounts bound to this device, and with callback left null the results are only
    // logged.
    XGPushManager.clearAccounts(PUBLIC_APPLICATION,object : XGIOperateCallback {
        override  fun onSuccess(data: Any?, flag: Int) {
            Log.i("push", "解绑成功，设备token为：" + data)
            // Each result is logged first, then handed on unchanged to the caller's callback.
            if(callback!=null) callback.onSuccess(data,flag)
        }
        override  fun onFail(data: Any?, errCode: Int, msg: String?) {
            Log.i("push", "解绑失败，错误码：" +  errCode + ",错误信息：" + msg)
            if(callback!=null) callback.onFail(data,errCode,msg)
        }
    })

}
