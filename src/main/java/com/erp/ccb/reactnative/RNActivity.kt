/*
 * Hosts a React Native root component as the activity's whole content view and forwards lifecycle,
 * activity results, keys, back presses, new intents, focus and permission results to a
 * ReactDelegate or to the application's ReactNativeHost. Subclasses supply the component name and
 * may override launch options and initView. The delegate is built on first use, in initView during
 * onCreate, so both values must be ready by then. Permission results are held as a callback and
 * run on the next onResume, after the delegate has been told the host resumed.
 */
package com.erp.ccb.reactnative

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.erp.ccb.base.BaseActivity
import com.facebook.react.ReactApplication
import com.facebook.react.ReactDelegate
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.Callback
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener

abstract class RNActivity : BaseActivity(), DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    abstract val mainComponentName: String

    private var mPermissionListener: PermissionListener? = null
    private var mPermissionsCallback: Callback? = null

    /**
     * Lazy so that the abstract mainComponentName and overridable launchOptions are read only
     * after subclass construction has finished.
     */
    protected val mReactDelegate by lazy { ReactDelegate(this, reactNativeHost, mainComponentName,launchOptions) }

    open val launchOptions: Bundle?
        get() = null

    open fun initView() {
        mReactDelegate.loadApp()
        setContentView(mReactDelegate.reactRootView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    override fun onResume() {
        super.onResume()
        mReactDelegate.onHostResume()
        // A result stored by onRequestPermissionsResult runs here once, after onHostResume, and is
        // then cleared so later resumes do not repeat it.
        mPermissionsCallback?.let {
            it.invoke()
            mPermissionsCallback = null
        }
    }

    override fun onPause() {
        super.onPause()
        mReactDelegate.onHostPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mReactDelegate.onHostDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mReactDelegate.onActivityResult(requestCode, resultCode, data, true)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var didDoSomething = false
        // In developer mode the fast-forward key is tracked on key down so that holding it reaches
        // onKeyLongPress, which opens the dev options dialog.
        if (reactNativeHost.hasInstance() && reactNativeHost.useDeveloperSupport && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            event?.startTracking()
            didDoSomething = true
        }
        return didDoSomething || super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return mReactDelegate.shouldShowDevMenuOrReload(keyCode, event) || super.onKeyUp(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean {
        var didDoSomething = false
        if (reactNativeHost.hasInstance() && reactNativeHost.useDeveloperSupport && keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            reactNativeHost.reactInstanceManager.showDevOptionsDialog()
            didDoSomething = true
        }
        return didDoSomething || super.onKeyLongPress(keyCode, event)
    }

    override fun onBackPressed() {
        // The delegate returns false when React does not take the back press; the base class's
        // clickBack then handles it, as it also does when React calls invokeDefaultOnBackPressed.
        if (!mReactDelegate.onBackPressed()) {
            super.clickBack()
        }
    }

    override fun invokeDefaultOnBackPressed() {
        super.clickBack()
    }

    override fun onNewIntent(intent: Intent) {
        var didDoSomething = false
        if (reactNativeHost.hasInstance()) {
            reactNativeHost.reactInstanceManager.onNewIntent(intent)
            didDoSomething = true
        }
        if (!didDoSomething) {
            super.onNewIntent(intent)
        }
    }

    override fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener) {
        mPermissionListener = listener
        requestPermissions(permissions, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The listener is not called here; the result is wrapped for onResume to run. A listener
        // that returns false stays set for later results.
        mPermissionsCallback = Callback {
            mPermissionListener?.let {
                if (it.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    mPermissionListener = null
                }
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (reactNativeHost.hasInstance()) {
            reactNativeHost.reactInstanceManager.onWindowFocusChange(hasFocus)
        }
    }

    /**
     * Looked up on each access, so the application must implement ReactApplication or the cast
     * throws.
     */
    private val reactNativeHost: ReactNativeHost
        get() {
            val application = application as ReactApplication
            return application.reactNativeHost
        }
}
