package com.erp.ccb.activity.home

import android.content.Context
import android.os.Bundle

import com.velvevo.pub.util.jumpNewPage

fun gotoADDetail2Activity(context: Context, materialId: String) {
    var bundle = Bundle()
    // Uses the same key as gotoADDetailActivity, so both screens receive the material id the same
    // way.
    bundle.putString("BUNDLE_EVENT_ID", materialId)
    jumpNewPage(context, ADDetail2Activity::class.java, bundle)
}
