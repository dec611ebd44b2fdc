/*
 * Shows the price-setting screen; it only inflates its layout and sets the toolbar title, with no
 * other logic.
 */
package com.erp.ccb.activity.mine.microStore

import android.os.Bundle
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R

class MicPriceSettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mic_price_setting)

        toolbarStyle(0, null, "设置价格")
    }


}
