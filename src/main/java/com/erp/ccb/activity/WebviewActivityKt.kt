/*
 * Starts WebviewActivity through jumpNewPage, passing the given URL in a bundle.
 */
package com.erp.ccb.activity

import android.content.Context
import android.os.Bundle

import com.velvevo.pub.util.jumpNewPage

fun gotoWebviewActivity(context: Context,detailUrl:String){
    val bundle = Bundle()
    // This key must match the one WebviewActivity reads in initData.
    bundle.putString("BUNDLE_EVENT_WEB_VIEW_URL",detailUrl)
    jumpNewPage(context,WebviewActivity::class.java,bundle)
}
