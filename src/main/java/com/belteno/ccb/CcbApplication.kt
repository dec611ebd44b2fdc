package com.belteno.ccb

import android.app.Application
import androidx.lifecycle.ProcessLifecycleOwner
import com.velvevo.chat.ChatConstant
import com.velvevo.pub.util.PUBLIC_APPLICATION
import com.velvevo.push.initPush
import com.erp.ccb.base.CcbProcessObserver
import com.erp.ccb.reactnative.RNBridgePackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

/**
 * The app's Application: sets PUBLIC_APPLICATION, which the com.velvevo.pub.util helpers read from
 * the start, then sets up push, chat and the process observer.
 * It is a ReactApplication because the React Native pages (RNActivity, RNFragment,
 * ControlArea2Fragment) take their ReactNativeHost from it.
 */
class CcbApplication : Application(), ReactApplication {

    private val mReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean = BuildConfig.DEBUG

        override fun getPackages(): List<ReactPackage> = listOf(RNBridgePackage())
    }

    override fun getReactNativeHost(): ReactNativeHost = mReactNativeHost

    override fun onCreate() {
        super.onCreate()
        PUBLIC_APPLICATION = this

        // The vendor channel keys are not in the code; these are placeholders like BuildConfig.appId.
        initPush(MI_APP_ID, MI_APP_KEY, MZ_APP_ID, MZ_APP_KEY, OPPO_APP_KEY, OPPO_APP_SECRET, BuildConfig.DEBUG)
        ChatConstant.initChat(CHAT_APP_KEY, CHAT_TENANT_ID, CHAT_CUSTOMER_SERVICE, "示例客服",
                "", "", MI_APP_ID, MI_APP_KEY,
                -1, -1, -1, -1, -1, -1, -1, -1, -1,
                null, -1, null, null, BuildConfig.DEBUG)
        ProcessLifecycleOwner.get().lifecycle.addObserver(CcbProcessObserver())
    }

    private companion object {
        const val MI_APP_ID = "YOUR_MI_APP_ID"
        const val MI_APP_KEY = "YOUR_MI_APP_KEY"
        const val MZ_APP_ID = "YOUR_MZ_APP_ID"
        const val MZ_APP_KEY = "YOUR_MZ_APP_KEY"
        const val OPPO_APP_KEY = "YOUR_OPPO_APP_KEY"
        const val OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET"
        const val CHAT_APP_KEY = "YOUR_CHAT_APP_KEY"
        const val CHAT_TENANT_ID = "YOUR_CHAT_TENANT_ID"
        const val CHAT_CUSTOMER_SERVICE = "YOUR_CHAT_CUSTOMER_SERVICE"
    }
}
