/*
 * Opens a fixed service agreement page through gotoWebviewActivity with the stored context on each
 * click.
 */
package com.erp.ccb.util

import android.content.Context
import android.view.View
import com.erp.ccb.activity.gotoWebviewActivity

class SecretAgreementClickListener(private val context: Context) : View.OnClickListener {
    override fun onClick(v: View?) {
        gotoWebviewActivity(context, "https://files.shop.example/attachment/service_agreement.html")
    }
}
