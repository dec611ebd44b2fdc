/*
 * Handles an incoming URI intent without showing a screen of its own: it reads the JumpTo and
 * status query parameters, starts the matching screen or sends a broadcast, and finishes. JumpTo
 * "jdkd" resets the activity stack and opens the web view. Otherwise the result depends on whether
 * any activity is alive and whether MainActivity is active. A status parameter marks a payment
 * return, which is handled according to the pay type stored in shared preferences.
 */
package com.erp.ccb.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.velvevo.pub.util.LogUtil_d
import com.velvevo.pub.util.clearAllActivity
import com.velvevo.pub.util.getActivitySize
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.showToast
import com.velvevo.pub.util.getSharedPreString
import com.erp.ccb.activity.mine.recharge.RechargeCallbackActivity
import com.erp.ccb.base.ENTER_APP_TYPE
import com.belteno.ccb.R

class TransparentActivity :AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A data URI is required; the non-null assertion throws if the intent carries none.
        val data = intent.data!!
        val jumpTo = data.getQueryParameter("JumpTo")
        val status = data.getQueryParameter("status")
        Log.d("TransparentActivity","===JumpTo:$jumpTo")
        if (jumpTo!=null && jumpTo == "jdkd") {
            clearAllActivity()
            ENTER_APP_TYPE = "1"
            val intent = Intent(this, WebViewH5Activity::class.java)
            val bundle = Bundle()
            bundle.putString("BUNDLE_EVENT_WEB_VIEW_URL", "http://h5.store.example/#/")
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        }else {
            val activitySize = getActivitySize()
            LogUtil_d(javaClass.simpleName, "ActivitySize=$activitySize")
            // With no live activities the app is cold-started through SplashActivity, which
            // receives the same URI for further routing.
            if (activitySize == 0) {
                val intent = Intent(this, SplashActivity::class.java)
                intent.data = this.intent.data
                startActivity(intent)
            } else if (MAIN_ACTIVITY_IS_ACTIVE) {
                Log.d("TransparentActivity","===status:$status")
                // The stored pay type defaults to "" when unset, which falls to the last branch
                // below.
                if (status != null) {
                    val type = getSharedPreString("SP_WX_ZFB_PAY_TYPE","")
                    // Only status "1" counts as success; types "1" and "3" broadcast, "0" opens
                    // RechargeCallbackActivity, and any other type sends the member broadcast.
                    if ("1".equals(status)) {
                        LogUtil_d("TransparentActivity","===type:$type")
                        Log.d("TransparentActivity","===type:$type")
                        if ("1" == type) {
                            notifyReceivers("NOTIFY_RECHARGE_REBACK_ORDER_DETAIL", null, "isShow")
                        } else if ("0" == type) {
                            startActivity(Intent(this, RechargeCallbackActivity::class.java))
                            overridePendingTransition(R.anim.activity_top_in, R.anim.activity_bottom_out)
                        } else if ("3" == type) {
                            notifyReceivers("NOTIFY_RECHARGE_JD_PAY", null, "xm")
                        } else {
                            notifyReceivers("NOTIFY_RECHARGE_MEMBER", null, "xm")
                        }
                    } else {
                        // The failure toast text depends only on whether type is "0".
                        showToast(if ("0" == type) "充值失败" else "支付失败")
                        finish()
                    }
                } else {
                    // Without a status the app is simply brought to MainActivity.
                    ENTER_APP_TYPE = "1"
                    startActivity(Intent(this, MainActivity::class.java))
                }
            }
            // Reached by every path other than JumpTo "jdkd", including when activities exist but
            // MainActivity is not active, in which case nothing else happens.
            finish()
        }
    }
}
