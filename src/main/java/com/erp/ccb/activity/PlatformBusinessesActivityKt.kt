/*
 * Opens PlatformBusinessesActivity, passing the supplier id, name and telephone as string extras.
 */
package com.erp.ccb.activity

import android.content.Context
import android.os.Bundle

import com.velvevo.pub.util.jumpNewPage

fun gotoPlatformBusinessesActivity(context: Context, supplierId: String, supplierName: String, telephone: String) {
    val bundle = Bundle()
    // The keys are written exactly as spelled here, so the receiving side must read the same
    // strings.
    bundle.putString("suppliderId", supplierId)
    bundle.putString("suppliderName", supplierName)
    bundle.putString("tel", telephone)
    jumpNewPage(context, PlatformBusinessesActivity::class.java, bundle)

}
