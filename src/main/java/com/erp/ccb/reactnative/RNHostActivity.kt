/*
 * Creates the RNFragment subclass named by its own subclass's type argument, then sends back
 * presses and key-ups to it, falling back to clickBack when React does not consume the back press.
 */
package com.erp.ccb.reactnative

import android.view.KeyEvent
import com.erp.ccb.base.BaseActivity
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import java.lang.reflect.ParameterizedType

open class RNHostActivity<F : RNFragment> : BaseActivity(), DefaultHardwareBackBtnHandler {
    protected val mFragment: F

    /**
     * Needs a subclass that fixes F, as in class X : RNHostActivity<MyFragment>(), and a fragment
     * class with a public no-argument constructor.
     */
    init {
        // The fragment type is read from the subclass's generic argument
        mFragment = (javaClass.genericSuperclass as ParameterizedType)
                .actualTypeArguments[0]
                .let { (it as Class<*>).newInstance() } as F
    }

    override fun invokeDefaultOnBackPressed() {
        super.clickBack()
    }

    override fun onBackPressed() {
        if (!mFragment.onBackPressed()) {
            super.clickBack()
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return mFragment.onKeyUp(keyCode, event!!) || super.onKeyUp(keyCode, event)
    }
}
