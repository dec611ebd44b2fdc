/*
 * Shows a video-type material entry in a recycler list: it sets the title and text, picks a cover
 * image and an .mp4 link from the entry's image list, loads the cover, and opens the video player
 * when the cover is tapped. The MATERIAL_VIDEO type ties this delegate to its entries in both
 * isForViewType and getItemViewType.
 */
package com.erp.ccb.activity.material

import android.widget.ImageView
import android.widget.TextView
import com.velvevo.application.base.view.recycler.base.ItemViewDelegate
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.activity.gotoVideoActivity
import com.belteno.ccb.R

class VideoMaterialRecyclerItem : ItemViewDelegate<MaterialRecyclerItemEntity> {

    override fun convert(holder: ViewHolder, item: MaterialRecyclerItemEntity, position: Int) {
        //标题
        holder.setText(R.id.material_title, item.data.sellmaterialTitle)
        handleText(holder, item)
        var picUrl:String = ""
        var videoUrl:String = ""
        // 取一张封面图和一个 .mp4 视频地址
        for (str:String in item.data.sellmaterialImgs) {
            if (str.contains(".mp4")) {
                videoUrl = str
            } else {
                picUrl = str
            }
            if (picUrl.length > 0 && videoUrl.length > 0) break
        }
        val img = holder.getView<ImageView>(R.id.material_img)
        PUBLIC_IMAGE_LOADER.showImage(holder.context, img, picUrl)
        img.setOnClickListener {
            // If the list holds no .mp4, tapping the cover does nothing.
            if (videoUrl.length > 0) {
                holder.context.gotoVideoActivity(videoUrl)
            }
        }
        //分享视频
        var btn = holder.getView<TextView>(R.id.material_share_video)
        clickMaterialVideo(btn, item.data)
        //关联商品
        btn = holder.getView<TextView>(R.id.material_product)
        clickMaterialProduct(btn, item.data)
    }

    override fun isForViewType(item: MaterialRecyclerItemEntity?, position: Int): Boolean {
        // A null entry never matches.
        return item != null && item.type == MATERIAL_VIDEO
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.recycler_item_material_video
    }

    override fun getItemViewType(): Int {
        return MATERIAL_VIDEO
    }
}
