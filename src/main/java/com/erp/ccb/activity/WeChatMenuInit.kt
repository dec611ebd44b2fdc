package com.erp.ccb.activity

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.erp.ccb.util.shareWXMiniApp
import com.belteno.ccb.R

/**
 * 分享给微信好友
 * @param activity DirectProDetail2Activity
 * @see com.erp.ccb.util.shareWXMiniApp
 * @see DirectProDetail2Activity.mProductId
 * @see DirectProDetail2Activity.mSupplierId
 * @see DirectProDetail2Activity.mProductBean
 * @see DirectProDetail2Activity.mService
 * @see DirectProDetail2Activity.mShareMiniProgramBitmap
 * @see DirectProDetail2Activity.mPopupWindow
 * Keeps the activity so the share listener can reach its fields.
 */
class WeChatMenuInit(val activity: DirectProDetail2Activity) : (View) -> Unit {
    override fun invoke(view: View) {
        // 分享给微信好友
        view.findViewById<ConstraintLayout>(R.id.menu_we_chat).setOnClickListener {
            // Both the thumbnail and the product are required; if either is still null, the tap
            // does nothing and the popup stays open.
            if (activity.mShareMiniProgramBitmap != null && activity.mProductBean != null) {
                // The last flag is true whenever any service value was set, meaning mService is
                // not empty.
                shareWXMiniApp(
                        activity.mShareMiniProgramBitmap!!,
                        activity.mProductBean!!.productName,
                        activity.mProductId,
                        activity.mSupplierId,
                        activity.mService.isNotEmpty()
                )
                // The popup is closed only after a share call was made.
                activity.mPopupWindow.popupWindow.dismiss()
            }
        }
    }
}
