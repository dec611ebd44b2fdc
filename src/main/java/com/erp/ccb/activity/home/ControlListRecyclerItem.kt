/*
 * Renders the CONTROL_VIEW_TYPE_LIST rows, choosing the layout and the filled fields by orderType,
 * and opens ControlApDetailActivity on tap. Type "0" shows only the brand banner image. The other
 * types fill brand, supplier, applicant and date; "2" and "3" add approver data, and "3" adds the
 * return reason.
 */
package com.erp.ccb.activity.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.VelveVoActivity
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.jumpNewPage
import com.belteno.ccb.R

class ControlListRecyclerItem(val activity: VelveVoActivity, val imageLoader: ImageLoader, var orderType: String): ItemViewDelegate<ControlRecyclerItemEntity> {
  override fun getItemViewLayoutId(): Int {
    // Any type other than "0", "1" or "2" uses the third list layout, which must hold the check
    // and return_reason views that type "3" fills.
    return when (orderType) {
      "0" -> {
        R.layout.section_item_control_list
      }

      "1" -> {
        R.layout.section_item_control_list1
      }

      "2" -> {
        R.layout.section_item_control_list2
      }

      else -> {
        R.layout.section_item_control_list3
      }
    }
  }

  override fun isForViewType(item: ControlRecyclerItemEntity?, position: Int): Boolean {
    return item != null && item.type == CONTROL_VIEW_TYPE_LIST
  }

  override fun convert(holder: ViewHolder?, t: ControlRecyclerItemEntity?, position: Int) {
    // Each list row must carry a ProductBean in any, or this cast throws.
    val product = t!!.any as ProductBean
    if ("0" == orderType) {
      val ivHeadIcon = holder!!.getView(R.id.pro_head_name) as ImageView
      PUBLIC_IMAGE_LOADER.loadImageOnlyNetwork(activity, ivHeadIcon, product.brandBannerUrl,
        R.drawable.layer_img_placeholder_1, R.drawable.layer_img_placeholder_1)
    } else {
      holder!!.setText(R.id.brand_name, product!!.brandName)
      holder!!.setText(R.id.supplier_name, product!!.supplierName)
      holder!!.setText(R.id.apply_name, product!!.createUserName)
      // Keeps the text before the first space, dropping any time part. A value with no space is
      // shown whole.
      holder!!.setText(R.id.apply_time, product!!.createTime.split(" ").first())
      if ("2" == orderType || "3" == orderType) {
        holder!!.setText(R.id.check_name, product!!.approveUserName)
        holder!!.setText(R.id.check_time, product!!.approveTime.split(" ").first())
        if ("3" == orderType) {
          holder!!.setText(R.id.return_reason, "原因：" + product!!.approveOption)
        }
      }
      // Icon by bizType: "1" gives the user icon. "2" gives the server icon when isService is "1",
      // and the platform icon otherwise. Any other value gives the platform icon.
      if (product.bizType == "1") {
        holder!!.setImageResource(R.id.brand_img, R.drawable.brand_user_img)
      } else if (product.bizType == "2") {
        if (!product.isService.isNullOrEmpty() && product!!.isService == "1") {
          holder!!.setImageResource(R.id.brand_img, R.drawable.brand_server_img)
        } else {
          holder!!.setImageResource(R.id.brand_img, R.drawable.brand_platform_img)
        }
      } else {
        holder!!.setImageResource(R.id.brand_img, R.drawable.brand_platform_img)
      }
    }
    holder!!.setItemOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        val bundle = Bundle()
        bundle.putString("productId", product.brandId)
        bundle.putString("orderType", orderType)
        // Sends "1" for bizType "1", otherwise "2" if isService is "1", else "3". For example,
        // bizType "2" with isService "0" sends "3". Unlike the icon choice, a bizType that is
        // neither "1" nor "2" with isService "1" still sends "2".
        bundle.putString("biz_type", if (product.bizType == "1") product.bizType
        else {
          if (product.isService == "1") "2" else "3"
        })
        bundle.putString(BUNDLE_PA_BRAND_NAME, product.brandName)
        jumpNewPage(activity, ControlApDetailActivity::class.java, bundle)
      }
    })
  }

  override fun getItemViewType(): Int {
    return CONTROL_VIEW_TYPE_LIST
  }
}
