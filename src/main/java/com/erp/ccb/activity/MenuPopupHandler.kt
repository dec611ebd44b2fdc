package com.erp.ccb.activity

import android.view.View
import com.erp.ccb.util.shareWXMiniApp
import com.belteno.ccb.R

/**
 * Menu popup of the mall product page: 分享给微信好友 shares the product as a mini-program card.
 */
class MenuPopupHandler(private val activity: Product2Activity) : (View) -> Unit {
    override fun invoke(view: View) {
        view.findViewById<View>(R.id.menu_we_chat).setOnClickListener {
            // Until the product and its picture have loaded there is nothing to share, and the tap
            // does nothing.
            try {
                shareWXMiniApp(activity.mShareMiniProgramBitmap, activity.mProductBean.productName, activity.mProductId)
                activity.mPopupWindow.popupWindow.dismiss()
            } catch (e: UninitializedPropertyAccessException) {
            }
        }
    }
}
