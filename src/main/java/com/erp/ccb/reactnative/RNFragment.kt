/*
 * Fragment counterpart of RNActivity: it loads a React root component into the view returned by
 * onCreateView and forwards lifecycle and activity results to a ReactDelegate built from the
 * parent activity. Back presses and key-ups are not delivered to it automatically, so a host such
 * as RNHostActivity must call onBackPressed and onKeyUp. Permission results go straight to the
 * stored listener, whereas RNActivity defers them to onResume. Permission checks and the
 * ReactNativeHost lookup go through the parent activity and so need the fragment to be attached.
 */
package com.erp.ccb.reactnative

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.velvevo.pub.VelveVoFragment
import com.facebook.react.ReactApplication
import com.facebook.react.ReactDelegate
import com.facebook.react.ReactNativeHost
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener

abstract class RNFragment : VelveVoFragment(), PermissionAwareActivity {
    abstract val mainComponentName: String

    private var mPermissionListener: PermissionListener? = null

    /**
     * Built on first use in onCreateView, when activity is already set.
     */
    private val mReactDelegate by lazy { ReactDelegate(activity, reactNativeHost, mainComponentName,launchOptions) }

    open val launchOptions: Bundle?
        get() = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mReactDelegate.loadApp()
        return mReactDelegate.reactRootView
    }

    override fun onResume() {
        super.onResume()
        mReactDelegate.onHostResume()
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
        super.onActivityResult(requestCode, resultCode, data)
        // The final false keeps the result from being forwarded to the React instance, whereas
        // RNActivity passes true.
        mReactDelegate.onActivityResult(requestCode, resultCode, data, false)
    }

    fun onBackPressed(): Boolean = mReactDelegate.onBackPressed()

    fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean = mReactDelegate.shouldShowDevMenuOrReload(keyCode, event)

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mPermissionListener?.let {
            // As in RNActivity, the listener is cleared only when it reports true.
            if (it.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                mPermissionListener = null
            }
        }
    }

    override fun checkPermission(permission: String, pid: Int, uid: Int): Int {
        val parentActivity = activity!!
        return parentActivity.checkPermission(permission, pid, uid)
    }

    override fun checkSelfPermission(permission: String): Int {
        val parentActivity = activity!!
        return parentActivity.checkSelfPermission(permission)
    }

    override fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener) {
        mPermissionListener = listener
        requestPermissions(permissions, requestCode)
    }

    private val reactNativeHost: ReactNativeHost
        get() {
            val parentActivity = activity!!
            val application = parentActivity.application as ReactApplication
            return application.reactNativeHost
        }
}
