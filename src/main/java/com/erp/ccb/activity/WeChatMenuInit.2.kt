package com.erp.ccb.activity

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.belteno.ccb.R

/**
 * Keeps the activity so the share listener can reach its fields.
 */
internal class WeChatMenuInit(val activity: Product2Activity) : (View) -> Unit {

    override fun invoke(view: View) {
        // Throws if the layout has no menu_we_chat view.
        view.findViewById<ConstraintLayout>(R.id.menu_we_chat)
            .setOnClickListener(WeChatShareClickListener(this))
    }
}
