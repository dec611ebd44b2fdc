package com.velvevo.pub

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.velvevo.pub.util.Receiver
import com.velvevo.pub.util.registerReceivers
import com.velvevo.pub.util.removeReceivers

/**
 * Base of the app's fragments, hosted by a VelveVoActivity. It hears notifyReceivers while
 * attached. Each time it comes into sight (resumed, visible to the user and not hidden) it calls
 * lazyLoad the first time and anyLoad every later time; change() runs each time a pager or a
 * show() makes it the visible one.
 */
abstract class VelveVoFragment : Fragment(), Receiver {

    private var firstVisible = true
    private var viewReady = false

    val velveVoActivity: VelveVoActivity
        @JvmName("velveVoActivity") get() = requireActivity() as VelveVoActivity

    fun getVelveVoActivity(): VelveVoActivity = velveVoActivity

    /**
     * True until lazyLoad has run.
     */
    fun isFirstVisible(): Boolean = firstVisible

    fun <T : View> findViewById(id: Int): T = requireView().findViewById(id)

    open fun lazyLoad() {}

    open fun anyLoad() {}

    open fun change() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        registerReceivers(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewReady = true
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            change()
            if (isResumed) load()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            change()
            if (isResumed) load()
        }
    }

    @Suppress("DEPRECATION")
    private fun load() {
        if (!viewReady || !userVisibleHint || isHidden) return
        if (firstVisible) {
            firstVisible = false
            lazyLoad()
        } else {
            anyLoad()
        }
    }

    override fun onDestroyView() {
        viewReady = false
        super.onDestroyView()
    }

    override fun onDetach() {
        removeReceivers(this)
        super.onDetach()
    }
}
