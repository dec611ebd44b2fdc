/*
 * Builds one list-item view for a SellmaterialBean. It inflates the item layout and shows the
 * description collapsed to three lines with an expand toggle. It adds a 100dp thumbnail for each
 * non-video entry and wires the share buttons according to sellmaterialType. It hides the bottom
 * line when isShowLine is false. Callers use the finished view property.
 */
package com.erp.ccb.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.velvevo.erp.ccb.SellmaterialBean
import com.velvevo.pub.util.PUBLIC_IMAGE_ERROR
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.dip2px
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.material.clickMaterialMore
import com.erp.ccb.activity.material.clickMaterialOne
import com.erp.ccb.activity.material.clickMaterialPoster
import com.erp.ccb.activity.material.clickMaterialVideo
import com.belteno.ccb.R

import java.util.ArrayList

class MaterialItem(val context: Context, val bean: SellmaterialBean, isShowLine: Boolean) {
    /**
     * Inflated with no parent, so the caller adds this view to its own container.
     */
    val view: View = LayoutInflater.from(context).inflate(R.layout.layout_pro_material_item, null)

    init {
        val materialName = view.findViewById<TextView>(R.id.material_name)
        val materialNameType = view.findViewById<TextView>(R.id.material_name_type)
        materialName.text = bean.sellmaterialDescription
        // Unlimited lines first, so that lineCount at pre-draw reflects the full text and not an
        // earlier limit.
        materialName.maxLines = Integer.MAX_VALUE
        // lineCount is only valid after layout, so the check runs just before the first draw.
        materialName.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (materialName.lineCount <= 3) {//当行数小于等于三时
                    materialNameType.visibility = View.GONE
                } else {//设置只显示三行
                    materialName.maxLines = 3
                    // The toggle decides by its current label: "全文" expands and switches the label
                    // to "收起"; any other label collapses back to three lines.
                    materialNameType.setOnClickListener { v ->
                        if (v is TextView) {
                            if (v.text.toString() == "全文") {//如果是全文
                                v.text = "收起"
                                materialName.maxLines = Integer.MAX_VALUE
                            } else {
                                v.text = "全文"
                                materialName.maxLines = 3
                            }
                        }
                    }
                }
                // Removed after its first run, so the collapse decision is made once; returning
                // true lets that draw go ahead.
                materialName.viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }

        })
        val imgLayout = view.findViewById<LinearLayout>(R.id.material_img_layout)
        val imgDimen = dip2px(100f)
        var i = 0
        // index counts every entry, including videos, so it matches the position in the full list
        bean.sellmaterialImgs.forEach {
            val index = i++
            if (!it.contains(".mp4")) {
                // For video material each image becomes a cover with a centred play icon. A click
                // opens only the first ".mp4" entry, because the return leaves after one call, and
                // does nothing if the list has none.
                if (bean.sellmaterialType == 3) {

                    val rl = RelativeLayout(context)
                    val imageView = ImageView(context)
                    imageView.setBackgroundColor(Color.parseColor("#F1F8FF"))
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    imageView.setOnClickListener {
                        bean.sellmaterialImgs.filter { it.contains(".mp4") }.forEach {
                            gotoVideoActivity(context, it)
                            return@setOnClickListener
                        }
                    }
                    PUBLIC_IMAGE_LOADER.showImage(context, imageView, it, -1, PUBLIC_IMAGE_ERROR)
                    rl.addView(imageView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))

                    val playImageView = ImageView(context)
                    playImageView.setImageResource(R.drawable.video_play)
                    val params = RelativeLayout.LayoutParams(dip2px(30f), dip2px(30f))
                    params.addRule(RelativeLayout.CENTER_IN_PARENT)
                    rl.addView(playImageView, params)
                    val imageParams = LinearLayout.LayoutParams(imgDimen, imgDimen)
                    imageParams.setMargins(0, 0, dip2px(8f), 0)
                    imgLayout.addView(rl, imageParams)
                } else {
                    val imageView = ImageView(context)
                    imageView.setBackgroundColor(Color.parseColor("#F1F8FF"))
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    // A tap opens ImageActivity with the whole list, videos included, starting at
                    // this entry's index.
                    imageView.setOnClickListener {
                        val bundle = Bundle()
                        val imgs = ArrayList<String>(bean.sellmaterialImgs)//bundle传递的list必须是ArrayList类型的
                        bundle.putStringArrayList(BUNDLE_IA_IMAGE_URL_LIST, imgs)
                        bundle.putInt(BUNDLE_IA_IMAGE_CURRENT_ITEM, index)
                        jumpNewPage(context, ImageActivity::class.java, bundle)
                    }
                    PUBLIC_IMAGE_LOADER.showImage(context, imageView, it, -1, PUBLIC_IMAGE_ERROR)
                    val imageParams = LinearLayout.LayoutParams(imgDimen, imgDimen)
                    imageParams.setMargins(0, 0, dip2px(8f), 0)
                    imgLayout.addView(imageView, imageParams)
                }
            }
        }
        // Type 1 wires two share buttons, type 2 a poster download and type 3 video sharing; any
        // other type leaves the buttons as the layout defines them.
        if (bean.sellmaterialType == 1) {
            val moreTV = view.findViewById<TextView>(R.id.material_share_more)
            clickMaterialMore(moreTV, bean)
            val  oneTV = view.findViewById<TextView>(R.id.material_share_one)
            clickMaterialOne(oneTV, bean)
        } else if (bean.sellmaterialType == 2) {//海报
            val shareTV = view.findViewById<TextView>(R.id.material_share_one)
            shareTV.text = "下载海报"
            shareTV.visibility = View.VISIBLE
            clickMaterialPoster(shareTV, bean)
        } else if (bean.sellmaterialType == 3) {//视频分享
            val  oneTV = view.findViewById<TextView>(R.id.material_share_one)
            oneTV.text = "视频分享"
            oneTV.visibility = View.VISIBLE
            clickMaterialVideo(oneTV,bean)
        }
        // Lets the caller hide the divider, for example on the last item.
        if (!isShowLine) {
            val view = view.findViewById<View>(R.id.item_line)
            view.visibility = View.GONE
        }
    }


}
