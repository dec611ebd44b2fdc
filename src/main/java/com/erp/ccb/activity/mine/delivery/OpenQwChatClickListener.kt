/*
 * Opens the chat through openQwChat whenever the bound view is clicked.
 */
package com.erp.ccb.activity.mine.delivery

import android.view.View
import com.erp.ccb.util.openQwChat

object OpenQwChatClickListener: View.OnClickListener {
    override fun onClick(v: View?) {
        openQwChat()
    }
}
