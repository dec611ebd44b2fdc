/*
 * Opens a fixed privacy policy page through gotoWebviewActivity using the stored context, on each
 * click.
 */
package com.erp.ccb.util

import android.content.Context
import android.view.View
import com.erp.ccb.activity.gotoWebviewActivity

class SecretPrivacyClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(v: View?) {
        gotoWebviewActivity(context, "http://mall.shop.example/privacy/privacy.html")
    }
}
