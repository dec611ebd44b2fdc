/*
 * Shares the current product as a WeChat mini program card, using the activity's share bitmap,
 * product name and product id, then dismisses the activity's menu popup.
 */
package com.erp.ccb.activity

import android.view.View
import com.erp.ccb.util.shareWXMiniApp

internal class WeChatShareClickListener(private val holder: WeChatMenuInit) : View.OnClickListener {

    override fun onClick(view: View) {
        if (holder.activity.mShareMiniProgramBitmap != null && holder.activity.mProductBean != null) {
            shareWXMiniApp(
                holder.activity.mShareMiniProgramBitmap,
                holder.activity.mProductBean.productName,
                holder.activity.mProductId
            )
            holder.activity.mPopupWindow.popupWindow.dismiss()
        }
    }
}
