/*
 * Exposes native functions to JavaScript under the name returned by getName: one returns request
 * header values through a callback, the others navigate or toggle the tab bar. Each navigation
 * method posts its work to the main looper, because React methods are not called on the UI thread,
 * and then acts on the React context's current activity. When there is no current activity, or it
 * is not of the type a method needs, that method does nothing.
 */
package com.erp.ccb.reactnative

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.PUBLIC_SESSION_ID
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.manufacturer
import com.velvevo.pub.util.model
import com.velvevo.pub.util.SDKVersion
import com.erp.ccb.activity.MainActivity
import com.erp.ccb.activity.gotoDirectProDetail2Activity
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.activity.home.ControlAreaActivity
import com.erp.ccb.activity.home.HotPromoteListActivity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler

class RNBridgeModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    override fun getName() = "RNBridgeModule"

    override fun getConstants(): Map<String, Any> {
        // No constants are exported to JavaScript.
        return HashMap()
    }

    /**
     * 获取Header头
     */
    @ReactMethod
    fun nativeToReactRequestHeader(msg: String, callback: Callback) {
        // The header values are nested under "requestHeader"; Cookie carries the stored session id
        // and device joins manufacturer and model with one space.
        val header = Arguments.createMap()
        header.putString("Cookie", PUBLIC_SESSION_ID)
        header.putString("channel", "android")
        header.putString("version", "2.7.4")
        header.putString("device", manufacturer + " " + model)
        header.putString("sys_version", SDKVersion)
        val event = Arguments.createMap()
        event.putMap("requestHeader", header)
        LogUtil_d("ReactNativeJS", msg)
        // JavaScript receives false as the first callback argument and the event map as the
        // second.
        callback.invoke(false, event)
    }

    /**
     * 返回上个页面
     */
    @ReactMethod
    fun navigateBack() {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            // Read inside the posted block, so this is the activity that is current when the main
            // thread runs it, not when JavaScript made the call.
            val activity = reactApplicationContext.currentActivity
            activity?.let {
                // Only activities implementing DefaultHardwareBackBtnHandler get the back press;
                // in RNActivity and RNHostActivity it is offered to React first.
                if (it is DefaultHardwareBackBtnHandler) {
                    it.onBackPressed()
                }
            }
        }
    }

    /**
     * 根据类型跳转到商品（直营、解放区）详情
     * serviceType 为 "2" 时跳转到解放区详情，其余类型还需要 supplierId 与 isService
     * isService 为 "1" 时以服务区方式打开直营详情
     *
     * @param map 包含 serviceType、productId、supplierId、isService
     */
    @ReactMethod
    fun gotoGoodsDetail(map: ReadableMap) {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            val activity = reactApplicationContext.currentActivity
            activity?.let {
                LogUtil_d("RN", "gotoGoodsDetail(map: ReadableMap)")
                // A null productId or serviceType ends the call without navigation. For example,
                // serviceType "2" opens the product page with productId alone, while serviceType
                // "1" also needs supplierId and isService.
                if (map.isNull("productId")) return@post
                if (map.isNull("serviceType")) return@post
                val serviceType = map.getString("serviceType")!!
                val productId = map.getString("productId")!!
                //解放区的商品，单独跳转到解放区详情界面
                if (serviceType == "2") {
                    gotoProduct2Activity(activity, productId)
                } else {
                    //其他类型商品的跳转逻辑
                    if (map.isNull("supplierId")) return@post
                    if (map.isNull("isService")) return@post
                    val supplierId = map.getString("supplierId")!!
                    val isService = map.getString("isService")
                    // isService "1" passes "service"; any other value, such as "0", passes an
                    // empty string.
                    gotoDirectProDetail2Activity(activity, productId, supplierId, if (isService == "1") "service" else "");
                }
            }
        }
    }

    /**
     * 我的管控区域价格查询
     */
    @ReactMethod
    fun gotoMyControlAreaPrice() {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            val activity = reactApplicationContext.currentActivity
            activity?.let {
                jumpNewPage(it, ControlAreaActivity::class.java)
            }
        }
    }

    /**
     * 限时特价
     */
    @ReactMethod
    fun gotoSpecialRecommen() {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            val activity = reactApplicationContext.currentActivity
            activity?.let {
                val bundle = Bundle()
                // The list screen reads the address it loads from the "httpUrl" bundle key.
                bundle.putString("httpUrl", "http://api.shop.example/brandRestriction/specialProduct/")
                jumpNewPage(it, HotPromoteListActivity::class.java, bundle)
            }
        }
    }

    /**
     * 隐藏底部Tab组件
     */
    @ReactMethod
    fun hideTabBar() {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            val activity = reactApplicationContext.currentActivity
            activity?.let {
                // Only MainActivity has the tab bar; from any other activity this call does
                // nothing.
                if(it is MainActivity){
                    it.hideTabBar()
                }
            }
        }
    }

    /**
     * 显示底部Tab组件
     */
    @ReactMethod
    fun showTabBar() {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            val activity = reactApplicationContext.currentActivity
            activity?.let {
                if(it is MainActivity){
                    it.showTabBar()
                }
            }
        }
    }
}
