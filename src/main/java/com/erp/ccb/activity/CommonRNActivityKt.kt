/*
 * Starts CommonRNActivity for a React Native component, packing its name and launch bundle under
 * the keys CommonRNActivity reads back.
 */
@file:JvmName("CommonRNActivityKt")

package com.erp.ccb.activity

import android.content.Context
import android.os.Bundle

import com.velvevo.pub.util.jumpNewPage

fun gotoCommonRNActivity(context: Context, componentName: String, bundle: Bundle){
    val intent = Bundle()
    intent.putString("ComponentName",componentName)
    intent.putBundle("Bundle",bundle)
    jumpNewPage(context, CommonRNActivity::class.java,intent)
}
