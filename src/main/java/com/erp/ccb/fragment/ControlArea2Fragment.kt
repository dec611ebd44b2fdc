/*
 * Hosts the React Native component RedHouseRN as a control-area page. On every resume it tells the
 * JavaScript side which host it is in by sending a controlPageEnter event. The event's isTabBar
 * field is 1 inside ControlAreaPrice2Activity and 2 otherwise.
 */
package com.erp.ccb.fragment

import android.os.Bundle
import com.erp.ccb.activity.home.ControlAreaPrice2Activity
import com.erp.ccb.reactnative.RNFragment
import com.erp.ccb.reactnative.sendEventToRN
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments

class ControlArea2Fragment : RNFragment() {

    var isInitViewCompleted = false
    private val mTag = this.javaClass.simpleName

    override val mainComponentName: String = "RedHouseRN"

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isInitViewCompleted = true
    }

    override fun onResume() {
        super.onResume()
        val application = activity!!.application
        if (application is ReactApplication) {
            val reactNativeHost = application.reactNativeHost
            val reactInstanceManager = reactNativeHost.reactInstanceManager
            val reactContext = reactInstanceManager.currentReactContext
            // No event is sent while no React context exists, or when the application is not a
            // ReactApplication.
            if (reactContext != null) {
                val map = Arguments.createMap()
                if (activity is ControlAreaPrice2Activity) {
                    map.putString("isTabBar", "1")
                    sendEventToRN(reactContext, "controlPageEnter", map)
                } else {
                    map.putString("isTabBar", "2")
                    sendEventToRN(reactContext, "controlPageEnter", map)
                }
            }
        }
    }
}
