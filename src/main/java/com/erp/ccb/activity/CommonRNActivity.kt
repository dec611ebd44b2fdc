/*
 * Hosts a React Native screen whose component name and launch options both come from the starting
 * Intent's extras.
 */
package com.erp.ccb.activity

import android.os.Bundle

import com.erp.ccb.reactnative.RNActivity

class CommonRNActivity : RNActivity(){

    private lateinit var mComponentName: String

    private lateinit var mBundle: Bundle

    override val mainComponentName: String
        get() = mComponentName

    override val launchOptions: Bundle
        get() = mBundle

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both extras are required: a missing one makes !! throw before the screen is created.
        mComponentName = intent.getStringExtra("ComponentName")!!
        mBundle = intent.getBundleExtra("Bundle")!!
        super.onCreate(savedInstanceState)
    }
}
