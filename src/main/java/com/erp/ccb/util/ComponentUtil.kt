/*
 * Builds the home-page floors from a list of MaterialBean entries: parseComponent walks the list
 * in order, picks a builder by templateId and adds each result to one vertical LinearLayout. Most
 * builders fill a view straight away from ContentBean (titles, colors, ratios, images) and return
 * it. The product floors instead show a placeholder and fill in later, when a POST to a material
 * endpoint answers. The flash-sale and hot floors insert themselves at their floor index, clamped
 * to the current child count, because floors after them may already have been added. Product taps
 * all go through clickProduct, and image and banner taps through startActivityForEventType.
 */
package com.erp.ccb.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvevo.application.base.view.VelveVoADViewPager
import com.velvevo.application.base.view.VelveVoADViewPagerClickListener
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.CartPresenter
import com.velvevo.erp.ccb.CartView
import com.velvevo.erp.ccb.ContentBean
import com.velvevo.erp.ccb.FlashSaleBean
import com.velvevo.erp.ccb.ImgBean
import com.velvevo.erp.ccb.MaterialBean
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.http.NetworkCallbackImpl
import com.velvevo.pub.util.LogUtil_e
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.PUBLIC_NETWORK_MANAGER
import com.velvevo.pub.util.dip2px
import com.velvevo.pub.util.generateEntity
import com.velvevo.pub.util.generateList
import com.velvevo.pub.util.getSharedPreBoolean
import com.velvevo.pub.util.getSharedPreString
import com.velvevo.pub.util.jumpNewPage
import com.velvevo.pub.util.parseDate
import com.velvevo.pub.util.retScreenWidthPx
import com.erp.ccb.activity.gotoDirectProDetail2Activity
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.activity.WebViewH5Activity
import com.erp.ccb.activity.WebviewActivity
import com.erp.ccb.activity.home.gotoADDetail2Activity
import com.erp.ccb.activity.home.ControlAreaPrice2Activity
import com.erp.ccb.activity.home.HotPromoteListActivity
import com.erp.ccb.activity.home.NewProListActivity
import com.erp.ccb.activity.home.NewProSelectionActivity
import com.erp.ccb.activity.home.PurchaseProListActivity
import com.erp.ccb.activity.home.SupplierProListActivity
import com.erp.ccb.activity.material.AllMaterialActivity
import com.erp.ccb.activity.mine.coupon.CouponListActivity
import com.erp.ccb.business.initDeliveryCartButton
import com.erp.ccb.business.initDirectSendCartButton
import com.erp.ccb.view.VelveVoGridLayout
import com.google.gson.reflect.TypeToken
import com.belteno.ccb.R

import java.util.Random

import org.json.JSONObject

/**
 * Prefix for floor view tags. The floor index is appended to it, so the material at index 4 is
 * tagged "floor4" and a caller can find a floor by its position.
 */
const val VIEW_TAG_FLOOR = "floor"

/**
 * Only the 10004 and 30001 floors read isShowFloorName and floorTextColor. fileState matters only
 * when building throws.
 */
fun parseComponent(
    materialsList: List<MaterialBean>?,
    container: LinearLayout,
    fileState: Boolean = false,
    isShowFloorName: Boolean = true,
    floorTextColor: String = ""
) {
    // A null or empty list adds nothing and leaves the container untouched.
    if (materialsList == null || materialsList.isEmpty()) return
    // Counts every material, including ones whose templateId matches no branch or whose imgList is
    // empty. It is therefore the entry's position in materialsList, not the number of views added,
    // and the async floors use it as their insertion index.
    var floorIndex = 0
    // Only synchronous building is covered here; callbacks from network requests run later,
    // outside this try. A throw, for example Color.parseColor on a malformed color string or a
    // ClassCastException from a cast, ends the loop. Floors after the failing one are never added,
    // while those before it stay.
    try {
        for (materialBean in materialsList) {
            // Templates "1" and "30004" share the banner builder. Image-based templates are
            // skipped when imgList is empty; no view is added, but floorIndex still advances.
            if ((materialBean.templateId == "1" || materialBean.templateId == "30004") && !materialBean.content.imgList.isEmpty()) {
                container.addView(adComponent(container.context, materialBean.content))
            } else if (materialBean.templateId == "2" && !materialBean.content.imgList.isEmpty()) {
                container.addView(buttonComponent(container.context, materialBean.content))
            } else if (materialBean.templateId == "3") {
                // Template 3 passes only the background image URL; the supplier name is read from
                // shared preferences inside supplierComponent.
                container.addView(supplierComponent(container.context, materialBean.content.bgImage))
            } else if (materialBean.templateId == "4" && !materialBean.content.imgList.isEmpty()) {
                container.addView(capsuleComponent(container.context, materialBean.content))
            } else if (materialBean.templateId == "5") {
                // For template 5 the margins are handed to purchaseComponent rather than applied
                // here, because that floor is added later from the network callback.
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(dip2px(8f), dip2px(12f), dip2px(8f), 0)
                // Adds nothing now. Example: materials [banner, 5, brand] add the banner as child
                // 0 and the brand as child 1. When the flash-sale response arrives, floorIndex 1
                // is clamped to childCount 2, so the floor lands between banner and brand.
                purchaseComponent(container.context, floorIndex, container, materialBean, params)
            } else if (materialBean.templateId == "6" && !materialBean.content.imgList.isEmpty()) {
                container.addView(themeComponent(container.context, materialBean.content))
            } else if (materialBean.templateId == "8") {
                container.addView(brandComponent(container.context, materialBean.content))
            } else if (materialBean.templateId == "9" && !materialBean.content.imgList.isEmpty()) {
                container.addView(recommendComponent(container.context, materialBean.content))
            } else if (materialBean.templateId == "10" && !materialBean.content.imgList.isEmpty()) {
                container.addView(selectionComponent(container.context, materialBean.content))
            } else if (materialBean.templateId == "12" && !materialBean.content.imgList.isEmpty()) {
                container.addView(titleAdComponent(container.context, materialBean.content))
            } else if (materialBean.templateId == "29" && !materialBean.content.imgList.isEmpty()) {
                container.addView(fourImageComponent(container.context, materialBean.content))
            } else if (materialBean.templateId == "30"  && !materialBean.content.imgList.isEmpty()) {
                container.addView(selectionNoTitleComponent(container.context, materialBean.content))
            } else if (materialBean.templateId == "31"  && !materialBean.content.imgList.isEmpty()) {
                container.addView(themeNoTitleComponent(container.context, materialBean.content))
            } else if (materialBean.templateId == "32"  && !materialBean.content.imgList.isEmpty()) {
                container.addView(fourImageNoTitleComponent(container.context, materialBean.content))
            } else if (materialBean.templateId == "10001") {
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(dip2px(8f), dip2px(12f), dip2px(8f), 0)
                container.addView(mainlyProductComponent(container.context, materialBean), params)
            } else if (materialBean.templateId == "10002") {
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(dip2px(8f), dip2px(12f), dip2px(8f), 0)
                // Adds its view synchronously at the clamped floorIndex, and only when hotTags
                // holds four entries. Otherwise no view is added for this material.
                hotProductComponent(
                    container.context, floorIndex,
                    container, materialBean, params
                )
            } else if (materialBean.templateId == "10003") {
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(dip2px(8f), dip2px(12f), dip2px(8f), 0)
                container.addView(selectProductComponent(container.context, materialBean), params)
            } else if (materialBean.templateId == "10004") {
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Floor and glance-store templates get no top margin, only side margins of
                // dip2px(8f). floorProductComponent subtracts the same two margins when it
                // computes its grid width.
                params.setMargins(dip2px(8f), 0, dip2px(8f), 0)
                container.addView(
                    floorProductComponent(
                        container.context,
                        materialBean, materialBean.name, floorIndex, isShowFloorName, floorTextColor
                    ), params
                )
            } else if (materialBean.templateId == "30001") {
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.setMargins(dip2px(8f), 0, dip2px(8f), 0)
                container.addView(
                    glanceNiceStoreComponent(
                        container.context,
                        materialBean,
                        materialBean.name,
                        floorIndex,
                        isShowFloorName,
                        floorTextColor
                    ), params
                )
            }
            floorIndex++
        }
    } catch (e: Exception) {
        // Logs the error. Only when fileState is true does it also call deleteFile with
        // "materials.txt". Views added before the failure stay in the container.
        LogUtil_e(e)
        if (fileState) {
            deleteFile("materials.txt")
        }
    }
}

/**
 * Builds an auto-playing banner from content.imgList. The layout is inflated without a parent, so
 * its layout params come from the caller's addView. The pager gets one URL and one placeholder per
 * image, and a tap opens that image's target through startActivityForEventType.
 */
fun adComponent(context: Context, content: ContentBean): View {
    val view = LayoutInflater.from(context).inflate(R.layout.section_item_ad, null)
    val pageView = view.findViewById<VelveVoADViewPager>(R.id.pageView)
    // A ratio of 0 keeps the layout's own ratio. Otherwise the string reads width:height: ratio
    // 0.4 gives "1:0.4", making the pager 40% as tall as it is wide.
    if (content.ratio != 0f) {
        val lp = pageView.layoutParams as ConstraintLayout.LayoutParams
        lp.dimensionRatio = "1:" + content.ratio
    }
    val urls = ArrayList<String>()
    // urls and placeholders are filled in the same pass and stay the same length, so a pager index
    // maps straight back into imgList.
    val placeholders = ArrayList<Int>()
    content.imgList.forEach {
        urls.add(it.url)
        placeholders.add(R.drawable.layer_img_placeholder)
    }
    pageView.initData(PUBLIC_IMAGE_LOADER, urls, placeholders, object : VelveVoADViewPagerClickListener {
        override fun onClick(index: Int) {
            // index is the pager position. It is valid for imgList because urls was built from
            // imgList in the same order.
            context.startActivityForEventType(content.imgList[index])
        }
    }, duration = content.autoplaySpeed.toLong())
    return view
}

/**
 * Builds the icon-button grid: an optional background image, then one inflated cell per ImgBean.
 * Each cell is routed by its id to a fixed page.
 */
fun buttonComponent(context: Context, content: ContentBean): View {
    val view = LayoutInflater.from(context).inflate(R.layout.section_item_new_button, null)
    // With backgroundImgFlag set, the root padding is removed. The background image is then shown
    // and sized by "1:" plus ratio.
    if (content.backgroundImgFlag) {
        view.setPadding(0, 0, 0, 0)
        val buttonBg = view.findViewById<ImageView>(R.id.button_bg)
        buttonBg.visibility = View.VISIBLE
        val lp = buttonBg.layoutParams as ConstraintLayout.LayoutParams
        lp.dimensionRatio = "1:" + content.ratio
        PUBLIC_IMAGE_LOADER.showImage(context, buttonBg, content.backgroundImg)
    }
    val gridButton = view.findViewById<VelveVoGridLayout>(R.id.button_grid)
    content.imgList.forEach {
        val gridView = LayoutInflater.from(context).inflate(R.layout.section_item_grid_button, null)
        gridView.findViewById<TextView>(R.id.home_button_name).run {
            var imageName = it.name.trim()
            // Only a cell whose trimmed name is exactly "热卖推荐" is relabeled. When checkTimeIsUp()
            // returns true it keeps that text; when false it shows "热卖商品".
            if (imageName == "热卖推荐") {
                imageName = if (checkTimeIsUp()) "热卖推荐" else "热卖商品"
            }
            text = imageName
            //字体颜色
            if (content.titleFontColor.isNotEmpty()) {
                setTextColor(Color.parseColor(content.titleFontColor))
            }
        }
        PUBLIC_IMAGE_LOADER.showImage(context, gridView.findViewById(R.id.home_button_img), it.url)
        gridView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val bundle = Bundle()
                // it is this cell's ImgBean, captured from forEach. Ids "1"–"3" open list pages
                // and pass the endpoint URL under "httpUrl". "4" and "6" open pages with no
                // extras, and "5" opens the ad detail with id "5". Any other id does nothing.
                when (it.id) {
                    "1" -> {
                        bundle.putString("httpUrl", "http://api.mall.example/product/promotionProduct/")
                        jumpNewPage(context, HotPromoteListActivity::class.java, bundle)
                    }
                    "2" -> {
                        bundle.putString("httpUrl", "http://api.mall.example/product/categoryProduct/")
                        jumpNewPage(context, NewProListActivity::class.java, bundle)
                    }
                    "3" -> {
                        bundle.putString("httpUrl", "http://api.mall.example/product/hotProduct/")
                        jumpNewPage(context, HotPromoteListActivity::class.java, bundle)
                    }
                    "4" -> {
                        jumpNewPage(context, ControlAreaPrice2Activity::class.java)
                    }
                    "5" -> {
                        gotoADDetail2Activity(context, it.id)
                    }
                    "6" -> {
                        jumpNewPage(context, AllMaterialActivity::class.java)
                    }
                }
            }
        })
        // Each cell is sized against screen width minus two dip2px(8f) margins. For example, 1080
        // − 2 × 24 = 1032 px when dip2px(8f) returns 24.
        gridButton.addCommonView(gridView, retScreenWidthPx() - dip2px(8f) * 2)
    }
    return view
}

/**
 * Shows the stored supplier name over the given image URL. Tapping the card opens
 * SupplierProListActivity with no extras.
 */
fun supplierComponent(context: Context, url: String): View {
    val view = LayoutInflater.from(context).inflate(R.layout.section_item_supplier, null)
    val supplierNameTv = view.findViewById<TextView>(R.id.supplier_name)
    val imgBottomIv = view.findViewById<ImageView>(R.id.supplier_img_bottom)
    // Shows an empty name when the SP_SUPPLIER_NAME preference is unset.
    supplierNameTv.text = getSharedPreString("SP_SUPPLIER_NAME", "")
    PUBLIC_IMAGE_LOADER.showImage(context, imgBottomIv, url)
    view.findViewById<ConstraintLayout>(R.id.supplier_cl).run {
        setOnClickListener {
            jumpNewPage(context, SupplierProListActivity::class.java)
        }
    }
    return view
}

/**
 * Same pager setup as adComponent, but with switchable padding and no autoplay duration argument.
 */
fun capsuleComponent(context: Context, content: ContentBean): View {
    val view = LayoutInflater.from(context).inflate(R.layout.section_item_mid_ad, null)
    //是否有左右间隔
    if (!content.rowGap) {
        // Calls setPadding with 0 left and right and the current top and bottom.
        view.setPadding(0, view.paddingTop, 0, view.paddingBottom)
    }
    //是否有上下间隔
    if (!content.colGap) {
        // Calls setPadding with 0 top and bottom; it reads paddingLeft and paddingRight after the
        // call above. When rowGap and colGap are both false, all four sides end at 0.
        view.setPadding(view.paddingLeft, 0, view.paddingRight, 0)
    }
    val pageView = view.findViewById<VelveVoADViewPager>(R.id.pageView)
    if (content.ratio != 0f) {
        val lp = pageView.layoutParams as ConstraintLayout.LayoutParams
        lp.dimensionRatio = "1:" + content.ratio
    }
    val urls = ArrayList<String>()
    val placeholders = ArrayList<Int>()
    content.imgList.forEach {
        urls.add(it.url)
        placeholders.add(R.drawable.layer_img_placeholder)
    }
    pageView.initData(PUBLIC_IMAGE_LOADER, urls, placeholders, object : VelveVoADViewPagerClickListener {
        override fun onClick(index: Int) {
            context.startActivityForEventType(content.imgList[index])
        }
    })
    return view
}

/**
 * Requests the flash-sale products and, on success with at least one product, builds the
 * flash-sale floor and inserts it into llContainer. On an empty list nothing is added, and nothing
 * in this function handles a failed request. The first product fills the large top slot; the rest
 * go into the grid.
 */
fun purchaseComponent(
    context: Context,
    floorIndex: Int,
    llContainer: LinearLayout,
    materialBean: MaterialBean,
    params: LinearLayout.LayoutParams
) {
    // context, llContainer, materialBean and params are captured here and used only when the
    // response arrives, which may be long after parseComponent has returned.
    PUBLIC_NETWORK_MANAGER.post(
        null, "http://api.mall.example/home/flashSaleProducts",
        null, object : NetworkCallbackImpl(false) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val flashSaleBean =
                    result.toString().generateEntity<FlashSaleBean>(object : TypeToken<FlashSaleBean>() {}.type)
                // Copied into a mutable list because removeAt(0) below takes the lead product out
                // of it.
                val data = ArrayList<ProductBean>()
                data.addAll(flashSaleBean.flashSaleProduct)
                if (data.isNotEmpty()) {
                    val con =
                        LayoutInflater.from(context)
                            .inflate(R.layout.section_item_home_recycler_purchase_top, null)
                    val template = con.findViewById<ConstraintLayout>(R.id.con)
                    val purchaseTv = con.findViewById<TextView>(R.id.purchase_tv)
                    val dateRl = con.findViewById<RelativeLayout>(R.id.date_rl)
                    val timeLayout = con.findViewById<LinearLayout>(R.id.time_layout)
                    val more = con.findViewById<TextView>(R.id.purchase_start)
                    val hourTv = con.findViewById<TextView>(R.id.purchase_hour_tv)
                    val minuteTv = con.findViewById<TextView>(R.id.purchase_minute_tv)
                    val secondTv = con.findViewById<TextView>(R.id.purchase_second_tv)
                    val proName1 = con.findViewById<TextView>(R.id.pro_name)
                    val moneyTv = con.findViewById<TextView>(R.id.pro_now_price10)
                    val proNowPrice1 = con.findViewById<TextView>(R.id.pro_now_price1)
                    val proOriPrice1 = con.findViewById<TextView>(R.id.pro_ori_price1)
                    val content = materialBean.content
                    // textColor and bgColor are trimmed before the emptiness check, so
                    // whitespace-only values keep the layout colors. The title replaces the layout
                    // text only when it is non-empty.
                    if (content.textColor.trim().isNotEmpty()) {
                        purchaseTv.setTextColor(Color.parseColor(content.textColor))
                    }
                    if (content.title.isNotEmpty()) {
                        purchaseTv.text = content.title
                    }
                    if (content.bgColor.trim().isNotEmpty()) {
                        (template.background as GradientDrawable).setColor(Color.parseColor(content.bgColor))
                    }
                    // Start and end strings are parsed with the pattern yyyy-MM-dd HH:mm:ss. They
                    // go to PurchaseAttachListener together with the date and time views, and that
                    // listener is called when con attaches to or detaches from a window.
                    val startDate = flashSaleBean.startTime.parseDate("yyyy-MM-dd HH:mm:ss")
                    val endDate = flashSaleBean.endTime.parseDate("yyyy-MM-dd HH:mm:ss")
                    con.addOnAttachStateChangeListener(PurchaseAttachListener(
                        con,
                        endDate,
                        startDate,
                        dateRl,
                        timeLayout,
                        hourTv,
                        minuteTv,
                        secondTv,
                        more
                    ))
                    // A tap anywhere on the floor opens the flash-sale product list for
                    // flashSaleBean.id.
                    con.setOnClickListener {
                        val bundle = Bundle()
                        bundle.putString("BUNDLE_EVENT_ID", flashSaleBean.id)
                        jumpNewPage(context, PurchaseProListActivity::class.java, bundle)
                    }
                    // removeAt(0) both returns the lead product and drops it, so the grid loop
                    // below sees only products 2..n. With a single product the grid stays empty.
                    val productBean = data.removeAt(0)
                    val description = con.findViewById<TextView>(R.id.pro_description)
                    description.text = productBean.description
                    proName1.text = productBean.productName
                    // productType "2" hides the ￥ view and lets formatProductPrice render the
                    // min–max range. Any other type shows "￥" and taxPrice in two separate views.
                    if (productBean.productType == "2")
                    {
                        moneyTv.visibility = View.GONE
                        val minPeriodPrice = productBean.minPeriodPrice
                        val maxPeriodPrice = productBean.maxPeriodPrice
                        formatProductPrice(
                            proNowPrice1,
                            minPeriodPrice,
                            maxPeriodPrice
                        )
                    } else {
                        moneyTv.text = "￥"
                        proNowPrice1.text = productBean.taxPrice
                    }

                    // The original price is shown only when the isShowOriginalPrice preference is
                    // true. It is struck through by OR-ing STRIKE_THRU_TEXT_FLAG into the existing
                    // paint flags, which keeps the others.
                    if (getSharedPreBoolean("isShowOriginalPrice", false)) {
                        proOriPrice1.visibility = View.VISIBLE
                        proOriPrice1.text = context.formatMoney(productBean.originalPrice)
                        val paint = proOriPrice1.paint
                        paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                    }
                    //主图片
                    PUBLIC_IMAGE_LOADER.showImage(
                        context,
                        con.findViewById(R.id.pro_image1),
                        productBean.imgUrl
                    )
                    // Each remaining product becomes one grid cell, sized against screen width
                    // minus dip2px(32f).
                    val purchaseGridButton = con.findViewById<VelveVoGridLayout>(R.id.purchase_grid)
                    //采购专辑商品列表
                    for (itBean in data) {
                        val gridView = LayoutInflater.from(context)
                            .inflate(R.layout.section_item_home_recycler_item_purchase, null)
                        PUBLIC_IMAGE_LOADER.showImage(
                            context,
                            gridView.findViewById(R.id.pro_image),
                            itBean.imgUrl
                        )
                        gridView.findViewById<TextView>(R.id.recycler_purchase_name).run { text = itBean.productName }
                        if (itBean.productType == "2")
                        {
                            // The price string gets "起" only when min and max differ, and the last
                            // argument repeats that test. Min 10 and max 10 give "10"; min 10 and
                            // max 20 give "10起".
                            formatProductPrice(
                                gridView.findViewById(R.id.recycler_purchase_price),
                                "${itBean.minPeriodPrice}" + if (itBean.minPeriodPrice == itBean.maxPeriodPrice) "" else "起",
                                null,
                                itBean.minPeriodPrice != itBean.maxPeriodPrice)
                        } else {
                            formatProductPrice(
                                gridView.findViewById(R.id.recycler_purchase_price),
                                itBean.taxPrice)
                        }

                        purchaseGridButton.addCommonView(
                            gridView,
                            retScreenWidthPx() - dip2px(32f)
                        )
                    }
                    // The index is clamped to the current child count. If fewer views exist than
                    // the floor's position, the floor is appended; an index past childCount would
                    // make addView throw IndexOutOfBoundsException.
                    llContainer.addView(con, floorIndex.coerceAtMost(llContainer.childCount), params)
                }
            }
        })
}

/**
 * Builds a titled grid of tappable images, with one FIT_XY ImageView per ImgBean. Each image is
 * added against screen width minus dip2px(16f) with the chosen ratio.
 */
fun themeComponent(context: Context, contentBean: ContentBean): View {
    val con = LayoutInflater.from(context).inflate(R.layout.section_item_home_theme_activity, null)
    val velveVoGridHome =
        con.findViewById<VelveVoGridLayout>(R.id.theme_grid)
    val proHeadName = con.findViewById<TextView>(R.id.pro_head_name)
    val proHeadContent = con.findViewById<TextView>(R.id.pro_head_content)
    proHeadName.text = contentBean.title
    proHeadContent.text = contentBean.subTitle
    if (contentBean.titleFontColor.isNotEmpty()) {
        proHeadName.setTextColor(Color.parseColor(contentBean.titleFontColor))
    }
    if (contentBean.subTitleFontColor.isNotEmpty()) {
        proHeadContent.setTextColor(Color.parseColor(contentBean.subTitleFontColor))
    }
    // A ratio of 0 counts as unset and falls back to 0.57. For the same case selectionComponent
    // uses 1.3 and the four-image builders use 0.51.
    val screenRatio = if (contentBean.ratio == 0f) 0.57f else contentBean.ratio
    contentBean.imgList.forEach { imgBean ->
        val childImage = ImageView(context)
        childImage.scaleType = ImageView.ScaleType.FIT_XY
        childImage.setOnClickListener {
            context.startActivityForEventType(imgBean)
        }
        PUBLIC_IMAGE_LOADER.showImage(context, childImage, imgBean.url)
        velveVoGridHome.addCommonView(
            childImage,
            retScreenWidthPx() - dip2px(16f),
            screenRatio
        )
    }
    return con
}

/**
 * Builds the brand floor: a horizontal strip of brand names above a horizontal product list that
 * starts with the first brand's products. Tab selection is handled by BrandTitleAdapter, which
 * receives the content RecyclerView and the whole ContentBean.
 */
fun brandComponent(context: Context, content: ContentBean): View {
    val con = LayoutInflater.from(context).inflate(R.layout.section_item_home_brand_style2, null)
    val rvTitle = con.findViewById<RecyclerView>(R.id.title)
    val rvContent = con.findViewById<RecyclerView>(R.id.content)
    val proHeadName = con.findViewById<TextView>(R.id.pro_head_name)
    val proHeadContent = con.findViewById<TextView>(R.id.pro_head_content)
    proHeadName.text = content.title
    proHeadContent.text = content.subTitle
    //主标题字体颜色
    if (content.titleFontColor.isNotEmpty()) {
        proHeadName.setTextColor(Color.parseColor(content.titleFontColor))
    }
    //副标题字体颜色
    if (content.subTitleFontColor.isNotEmpty()) {
        proHeadContent.setTextColor(Color.parseColor(content.subTitleFontColor))
    }
    // An empty bgColor falls back to "#E61E10". The same value tints the tab strip background and
    // is passed to BrandTitleAdapter.
    val tabColor = if (content.bgColor.isNotEmpty()) content.bgColor else "#E61E10"
    val titleManger = LinearLayoutManager(context)
    titleManger.orientation = LinearLayoutManager.HORIZONTAL
    rvTitle.layoutManager = titleManger
    // Overscroll effects are turned off on both lists.
    rvTitle.overScrollMode = View.OVER_SCROLL_NEVER
    val contentManger = LinearLayoutManager(context)
    contentManger.orientation = LinearLayoutManager.HORIZONTAL
    rvContent.layoutManager = contentManger
    rvContent.overScrollMode = View.OVER_SCROLL_NEVER

    // One Title per brand in brandList order. Only the first is marked true, matching the products
    // shown at start.
    val titles = ArrayList<Title>()
    for (index in content.brandList.indices) {
        if (index == 0) {
            titles.add(Title(true, content.brandList[index].name))
        } else
            titles.add(Title(false, content.brandList[index].name))
    }
    // For brands whose showMoreStatus is "0", the last product object gets other set to the brand
    // id ("" when the id is null) and is appended again. The same instance then sits at the last
    // two positions. last() needs a non-empty list, and the cast needs productList to be an
    // ArrayList at runtime.
    content.brandList.forEach {
        if (it.showMoreStatus == "0") {
            val productBean = it.productList.last()
            productBean.other = it.id ?: ""
            (it.productList as ArrayList<ProductBean>).add(productBean)
        }
    }
    // Reads brandList[0], so an empty brandList throws here. parseComponent catches that, and the
    // floors after this one are not added.
    val products = ArrayList<ProductBean>()
    products.addAll(content.brandList[0].productList)
    val contentAdapter = BrandProductAdapter(
        context, products, context,
        R.layout.section_item_home_brand_style2_content_item,
        PUBLIC_IMAGE_LOADER, products
    )
    rvContent.adapter = contentAdapter
    (rvTitle.background as GradientDrawable).setColor(Color.parseColor(tabColor))
    val titleAdapter =
        BrandTitleAdapter(
            titles, tabColor, rvContent, content, context, context,
            R.layout.section_item_home_brand_style2_title_item, PUBLIC_IMAGE_LOADER, titles
        )
    rvTitle.adapter = titleAdapter
    return con
}

/**
 * Uses only the first ImgBean: its image as the header, its productList in a horizontal
 * RecyclerView and its id as the tap target. The imgList[0] read relies on parseComponent calling
 * this only when imgList is non-empty.
 */
fun recommendComponent(context: Context, content: ContentBean): View {
    val imgBean = content.imgList[0]
    val con = LayoutInflater.from(context).inflate(R.layout.section_item_home_recommend, null)
    con.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            val bundle = Bundle()
            // The whole card opens NewProSelectionActivity with the material endpoint and this
            // image's id.
            bundle.putString("BUNDLE_PRO_NEW_URL", "http://api.mall.example/product/material")
            bundle.putString("BUNDLE_PRO_NEW_ID", imgBean.id)
            jumpNewPage(context, NewProSelectionActivity::class.java, bundle)
        }
    })
    val ivRecommend = con.findViewById<ImageView>(R.id.recommend_img)
    if (content.ratio != 0f) {
        val lp = ivRecommend.layoutParams as ConstraintLayout.LayoutParams
        lp.dimensionRatio = "1:" + content.ratio
    }
    PUBLIC_IMAGE_LOADER.showImage(context, ivRecommend, imgBean.url)
    val purAdapter = RecommendComponentAdapter(
        context, imgBean, context,
        R.layout.section_item_home_recycler_item_purchase,
        PUBLIC_IMAGE_LOADER, imgBean.productList
    )
    // Both lookups use ?.run, so a layout without recommend_pro simply skips the list. The manager
    // and the adapter are set through two separate lookups of the same id.
    con.findViewById<RecyclerView>(R.id.recommend_pro)?.run {
        layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
    }
    con.findViewById<RecyclerView>(R.id.recommend_pro)?.run {
        adapter = purAdapter
    }
    return con
}

/**
 * Same flow as themeComponent, using the selection layout and a default ratio of 1.3.
 */
fun selectionComponent(context: Context, content: ContentBean): View {
    val con = LayoutInflater.from(context).inflate(R.layout.section_item_home_selection_activity, null)
    val velveVoGridHome = con.findViewById<VelveVoGridLayout>(R.id.selection_grid)
    val proHeadName = con.findViewById<TextView>(R.id.pro_head_name)
    val proHeadContent = con.findViewById<TextView>(R.id.pro_head_content)
    proHeadName.text = content.title
    proHeadContent.text = content.subTitle
    if (content.titleFontColor.isNotEmpty()) {
        proHeadName.setTextColor(Color.parseColor(content.titleFontColor))
    }
    if (content.subTitleFontColor.isNotEmpty()) {
        proHeadContent.setTextColor(Color.parseColor(content.subTitleFontColor))
    }
    val screenRatio = if (content.ratio == 0f) 1.3f else content.ratio
    content.imgList.forEach { imgBean ->
        val childImage = ImageView(context)
        childImage.scaleType = ImageView.ScaleType.FIT_XY
        PUBLIC_IMAGE_LOADER.showImage(context, childImage, imgBean.url)
        childImage.setOnClickListener {
            context.startActivityForEventType(imgBean)
        }
        velveVoGridHome.addCommonView(
            childImage,
            retScreenWidthPx() - dip2px(16f),
            screenRatio
        )
    }
    return con
}

/**
 * A titled banner. Header texts and colors are set as in themeComponent, and the pager is filled
 * as in adComponent, including the autoplay duration.
 */
fun titleAdComponent(context: Context, content: ContentBean): View {
    val con = LayoutInflater.from(context).inflate(R.layout.section_item_home_brand_recommend, null)
    val pageView = con.findViewById<VelveVoADViewPager>(R.id.recommend_image)
    if (content.ratio != 0f) {
        val lp = pageView.layoutParams as ConstraintLayout.LayoutParams
        lp.dimensionRatio = "1:" + content.ratio
    }
    val proHeadName = con.findViewById<TextView>(R.id.pro_head_name)
    val proHeadContent = con.findViewById<TextView>(R.id.pro_head_content)
    proHeadName.text = content.title
    proHeadContent.text = content.subTitle
    if (content.titleFontColor.isNotEmpty()) {
        proHeadName.setTextColor(Color.parseColor(content.titleFontColor))
    }
    if (content.subTitleFontColor.isNotEmpty()) {
        proHeadContent.setTextColor(Color.parseColor(content.subTitleFontColor))
    }
    val imageUrl = ArrayList<String>()
    val placeholders = ArrayList<Int>()
    // Placeholder and URL are added in the same iteration, keeping both lists aligned with imgList
    // for the tap index.
    for (imgBean in content.imgList) {
        placeholders.add(R.drawable.layer_img_placeholder)
        imageUrl.add(imgBean.url)
    }
    pageView.initData(
        PUBLIC_IMAGE_LOADER, imageUrl, placeholders,
        object : VelveVoADViewPagerClickListener {
            override fun onClick(index: Int) {
                context.startActivityForEventType(content.imgList[index])
            }
        }, duration = content.autoplaySpeed.toLong()
    )
    return con
}

/**
 * Same flow as selectionComponent, using the four-image layout and a default ratio of 0.51.
 */
fun fourImageComponent(context: Context, content: ContentBean): View {
    val con = LayoutInflater.from(context).inflate(R.layout.section_item_home_four_image, null)
    val velveVoGridHome = con.findViewById<VelveVoGridLayout>(R.id.selection_grid)
    val proHeadName = con.findViewById<TextView>(R.id.pro_head_name)
    val proHeadContent = con.findViewById<TextView>(R.id.pro_head_content)
    proHeadName.text = content.title
    proHeadContent.text = content.subTitle
    if (content.titleFontColor.isNotEmpty()) {
        proHeadName.setTextColor(Color.parseColor(content.titleFontColor))
    }
    if (content.subTitleFontColor.isNotEmpty()) {
        proHeadContent.setTextColor(Color.parseColor(content.subTitleFontColor))
    }
    val screenRatio = if (content.ratio == 0f) 0.51f else content.ratio
    content.imgList.forEach { imgBean ->
        val childImage = ImageView(context)
        childImage.scaleType = ImageView.ScaleType.FIT_XY
        PUBLIC_IMAGE_LOADER.showImage(context, childImage, imgBean.url)
        childImage.setOnClickListener {
            context.startActivityForEventType(imgBean)
        }
        velveVoGridHome.addCommonView(
            childImage,
            retScreenWidthPx() - dip2px(16f),
            screenRatio
        )
    }
    return con
}

/**
 * Untitled image grid whose gaps are switched by content flags. rowGap and colGap control the root
 * padding as in capsuleComponent; imgGap set to false calls setDefalutSpace(0f) on the grid.
 */
fun selectionNoTitleComponent(context: Context, content: ContentBean): View {
    val con = LayoutInflater.from(context).inflate(R.layout.section_item_home_selection_not_title_activity, null)
    //是否有左右间隔
    if (!content.rowGap) {
        con.setPadding(0, con.paddingTop, 0, con.paddingBottom)
    }
    //是否有上下间隔
    if (!content.colGap) {
        con.setPadding(con.paddingLeft, 0, con.paddingRight, 0)
    }
    //是否有图片间隔
    val velveVoGridHome = con.findViewById<VelveVoGridLayout>(R.id.selection_grid)
    if (!content.imgGap) {
        velveVoGridHome.setDefalutSpace(0f)
    }
    val screenRatio = if (content.ratio == 0f) 1.3f else content.ratio
    // The width follows the padding. With rowGap the side padding stays, and images get screen
    // width minus dip2px(16f); without it the padding was removed above, and they get the full
    // screen width.
    val width = if (content.rowGap) retScreenWidthPx() - dip2px(16f) else retScreenWidthPx()
    content.imgList.forEach { imgBean ->
        val childImage = ImageView(context)
        childImage.scaleType = ImageView.ScaleType.FIT_XY
        PUBLIC_IMAGE_LOADER.showImage(context, childImage, imgBean.url)
        childImage.setOnClickListener {
            context.startActivityForEventType(imgBean)
        }

        velveVoGridHome.addCommonView(
            childImage,
            width,
            screenRatio
        )
    }
    return con
}

/**
 * Untitled variant of themeComponent with the same gap flags as selectionNoTitleComponent and a
 * default ratio of 0.57.
 */
fun themeNoTitleComponent(context: Context, contentBean: ContentBean): View {
    val con =
        LayoutInflater.from(context).inflate(R.layout.section_item_home_theme_not_title_activity, null)
    //是否有左右间隔
    if (!contentBean.rowGap) {
        con.setPadding(0, con.paddingTop, 0, con.paddingBottom)
    }
    //是否有上下间隔
    if (!contentBean.colGap) {
        con.setPadding(con.paddingLeft, 0, con.paddingRight, 0)
    }
    //是否有图片间隔
    val velveVoGridHome = con.findViewById<VelveVoGridLayout>(R.id.theme_grid)
    if (!contentBean.imgGap) {
        velveVoGridHome.setDefalutSpace(0f)
    }
    val screenRatio = if (contentBean.ratio == 0f) 0.57f else contentBean.ratio
    val width = if (contentBean.rowGap) retScreenWidthPx() - dip2px(16f) else retScreenWidthPx()
    contentBean.imgList.forEach { imgBean ->
        val childImage = ImageView(context)
        childImage.scaleType = ImageView.ScaleType.FIT_XY
        childImage.setOnClickListener {
            context.startActivityForEventType(imgBean)
        }
        PUBLIC_IMAGE_LOADER.showImage(context, childImage, imgBean.url)
        velveVoGridHome.addCommonView(
            childImage,
            width,
            screenRatio
        )
    }

    return con
}

/**
 * Untitled four-image grid with a default ratio of 0.51 and gap handling as in
 * selectionNoTitleComponent.
 */
fun fourImageNoTitleComponent(context: Context, content: ContentBean): View {
    val con = LayoutInflater.from(context).inflate(R.layout.section_item_home_four_image_not_title, null)
    //是否有左右间隔
    if (!content.rowGap) {
        con.setPadding(0, con.paddingTop, 0, con.paddingBottom)
    }
    //是否有上下间隔
    if (!content.colGap) {
        con.setPadding(con.paddingLeft, 0, con.paddingRight, 0)
    }
    //是否有图片间隔
    val velveVoGridHome = con.findViewById<VelveVoGridLayout>(R.id.theme_grid)
    if (!content.imgGap) {
        velveVoGridHome.setDefalutSpace(0f)
    }
    val screenRatio = if (content.ratio == 0f) 0.51f else content.ratio
    val width = if (content.rowGap) retScreenWidthPx() - dip2px(16f) else retScreenWidthPx()
    content.imgList.forEach { imgBean ->
        val childImage = ImageView(context)
        childImage.scaleType = ImageView.ScaleType.FIT_XY
        PUBLIC_IMAGE_LOADER.showImage(context, childImage, imgBean.url)
        childImage.setOnClickListener {
            context.startActivityForEventType(imgBean)
        }
        velveVoGridHome.addCommonView(
            childImage,
            width,
            screenRatio
        )
    }
    return con
}

/**
 * Returns a vertical container that shows the material_main image until this material's products
 * load, then replaces it with one row per product.
 */
fun mainlyProductComponent(context: Context, materialBean: MaterialBean): View {
    val llContainer = LinearLayout(context)
    llContainer.orientation = LinearLayout.VERTICAL
    val floorImageView = ImageView(context)
    floorImageView.adjustViewBounds = true
    floorImageView.setImageResource(R.drawable.material_main)
    llContainer.addView(floorImageView, LinearLayout.LayoutParams(-1, -2))
    // The lambda runs only after a successful response; until then the placeholder image stays.
    // removeAllViews drops the placeholder before the rows are added.
    materialBean.id.loadMaterialProduct {
        llContainer.removeAllViews()
        val params = LinearLayout.LayoutParams(-1, -2)
        // This params object carries the top margin and is shared by every row after the first.
        // The first row gets plain match_parent/wrap_content params, so the list starts flush.
        params.setMargins(0, dip2px(8f), 0, 0)
        it.forEach { productBean ->
            val itemView = LayoutInflater.from(context).inflate(R.layout.section_item_ad_detail_2_main, null)
            itemView.findViewById<TextView>(R.id.pro_name).text = productBean.productName
            PUBLIC_IMAGE_LOADER.showImage(context, itemView.findViewById(R.id.pro_image), productBean.imgUrl)
            // areaProduct "0" is a normal product with tags, a price and a sold-out check. Any
            // other value shows the area layout with an approveStatus label.
            if (productBean.areaProduct == "0") {
                itemView.findViewById<TextView>(R.id.pro_price1).visibility = View.INVISIBLE
                //标签
                if (productBean.tags.isNotEmpty()) {
                    // Tags are joined with single spaces and no trailing space, so ["a","b","c"]
                    // becomes "a b c".
                    val sb = StringBuilder()
                    productBean.tags.forEachIndexed { index, s ->
                        if (index < productBean.tags.lastIndex) {
                            sb.append(s + " ")
                        } else {
                            sb.append(s)
                        }
                    }
                    itemView.findViewById<TextView>(R.id.pro_tag).text = sb.toString()
                }
                // Ranged products (productType "2") show the min price, with "起" when it differs
                // from max. Min 8 and max 12 give "￥8起"; min 8 and max 8 give "￥8".
                val price = if (productBean.productType == "2") {
                    "￥" + productBean.minPeriodPrice + if (productBean.minPeriodPrice == productBean.maxPeriodPrice) "" else "起"
                } else {
                    "￥" + productBean.taxPrice
                }
                itemView.findViewById<TextView>(R.id.pro_price).text = price
                // An empty dcDistQty counts as 0.0, so missing stock shows the "已售完" button just
                // like zero or negative stock.
                val dcDistQty = if (TextUtils.isEmpty(productBean.dcDistQty)) 0.0 else productBean.dcDistQty.toDouble()
                //已售完-按钮
                if (dcDistQty <= 0) {
                    itemView.findViewById<TextView>(R.id.pro_rush).run {
                        text = "已售完"
                        setBackgroundResource(R.drawable.shape_solid_999999_corners_15)
                    }
                }

            } else {
                itemView.findViewById<ConstraintLayout>(R.id.cart_transport_lessrate_cl).visibility = View.VISIBLE
                itemView.findViewById<ConstraintLayout>(R.id.transport_cl).visibility = View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.area_pro_cl).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.pro_price).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.pro_price1).visibility = View.INVISIBLE
                itemView.findViewById<TextView>(R.id.pro_rush).run {
                    //加盟申请状态
                    when (productBean.approveStatus) {
                        "0" -> text = "申请加盟"
                        "1" -> text = "审核中"
                        "2" -> text = "已退回"
                    }
                    // Statuses "1" and "2" get the gray background, while "0" keeps the layout's
                    // background. A status outside "0"–"2" leaves the button text as inflated.
                    if (productBean.approveStatus == "1" || productBean.approveStatus == "2") {
                        setBackgroundResource(R.drawable.shape_solid_999999_corners_15)
                    }
                }
            }
            // Tap routing is shared with every other product view through clickProduct.
            itemView.clickProduct(productBean)
            if (llContainer.childCount == 0) llContainer.addView(itemView, LinearLayout.LayoutParams(-1, -2))
            else llContainer.addView(itemView, params)
        }
    }
    return llContainer
}

/**
 * Adds the hot floor only when hotTags has exactly four entries. A null hotTags compares as null,
 * not 4, and skips the floor. The view is inserted immediately at the clamped floorIndex, and its
 * products arrive later.
 */
fun hotProductComponent(
    context: Context,
    floorIndex: Int,
    llContainer: LinearLayout,
    materialBean: MaterialBean,
    params: LinearLayout.LayoutParams
) {
    val hotContent = materialBean.content
    if (hotContent.hotTags?.size == 4) {
        val hotFloorView = LayoutInflater.from(context).inflate(R.layout.section_item_ad_detail_2_hot, null)
        val clContainer = hotFloorView as ConstraintLayout
        val hotFloorProduct = LinearLayout(context)
        hotFloorProduct.orientation = LinearLayout.HORIZONTAL
        // Width 0 with start and end tied to the parent makes the product row span the floor. The
        // row sits below textView10 and is pinned to the bottom, with height dip2px(126f). These
        // params and the row, not yet attached, are handed to HotProductCallback.
        val hotProductParams = ConstraintLayout.LayoutParams(0, dip2px(126f))
        hotProductParams.apply {
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            topToBottom = R.id.textView10
        }
        val placeholder = clContainer.findViewById<ImageView>(R.id.placeholder)
        // Same clamping as purchaseComponent. Adding the floor before the request lets it keep its
        // position even though its products arrive later.
        llContainer.addView(clContainer, floorIndex.coerceAtMost(llContainer.childCount), params)
        // HotProductCallback shows the products: fewer than four hide the floor, four are shown once,
        // more rotate in batches while the floor is attached.
        materialBean.id.loadMaterialProduct(
            HotProductCallback(clContainer, placeholder, hotFloorProduct, hotProductParams, hotContent, context)
        )
    }
}

/**
 * Appends one weighted cell per product to this horizontal LinearLayout and returns the cells
 * without the dividers. hotTags is read at the same index as the product, so it needs at least as
 * many entries as proList.
 */
internal fun LinearLayout.addHotProduct(
    hotTags: List<String>,
    proList: ArrayList<ProductBean>
): ArrayList<View> {
    val addHotProduct = ArrayList<View>()
    proList.forEachIndexed { index, productBean ->
        val hotProduct = context.hotProduct(hotTags[index], productBean)
        addHotProduct.add(hotProduct)
        this.addView(hotProduct)
        // The cast holds because addView without params gives the child params generated by this
        // LinearLayout. Weight 1 on every cell spreads the spare width across them.
        val layoutParams = hotProduct.layoutParams as LinearLayout.LayoutParams
        layoutParams.weight = 1f
        // A 1 px wide, full-height #DDDDDD divider follows each cell except index 3. Four products
        // give cell, divider, cell, divider, cell, divider, cell.
        if (index != 3) {
            addView(TextView(context).apply {
                this.setBackgroundColor(Color.parseColor("#DDDDDD"))
            }, LinearLayout.LayoutParams(1, -1))
        }
    }
    return addHotProduct
}

/**
 * Inflates one hot cell with tag as its caption and wires the tap through clickProduct.
 */
private fun Context.hotProduct(tag: String, productBean: ProductBean): View {
    val hotItemView = LayoutInflater.from(this).inflate(R.layout.section_item_ad_detail_2_hot_item, null)
    val ivProduct = hotItemView.findViewById<ImageView>(R.id.pro_image)
    val hotPro = hotItemView.findViewById<TextView>(R.id.hot_category_tv)
    val tvPrice = hotItemView.findViewById<TextView>(R.id.pro_price)
    PUBLIC_IMAGE_LOADER.showImage(this, ivProduct, productBean.imgUrl)
    hotPro.text = tag
    // areaProduct "1" hides the price. Other products show formatMoney of the min price (plus "起"
    // when min and max differ) for type "2", or of taxPrice otherwise.
    if (productBean.areaProduct == "1") {
        tvPrice.visibility = View.INVISIBLE
    } else {
        if (productBean.productType == "2") {
            tvPrice.text = formatMoney(productBean.minPeriodPrice) + if (productBean.minPeriodPrice == productBean.maxPeriodPrice) "" else "起"
        } else {
            tvPrice.text = formatMoney(productBean.taxPrice)
        }
    }
    hotItemView.clickProduct(productBean)
    return hotItemView
}

/**
 * Same placeholder-then-rows flow as mainlyProductComponent, using the material_select image and
 * the select row layout.
 */
fun selectProductComponent(context: Context, materialBean: MaterialBean): View {
    val llContainer = LinearLayout(context)
    llContainer.orientation = LinearLayout.VERTICAL
    val floorImageView = ImageView(context)
    floorImageView.adjustViewBounds = true
    floorImageView.setImageResource(R.drawable.material_select)
    llContainer.addView(floorImageView, LinearLayout.LayoutParams(-1, -2))
    materialBean.id.loadMaterialProduct {
        llContainer.removeAllViews()
        val params = LinearLayout.LayoutParams(-1, -2)
        params.setMargins(0, dip2px(8f), 0, 0)
        it.forEach { productBean ->
            val selectItemView =
                LayoutInflater.from(context).inflate(R.layout.section_item_ad_detail_2_select, null)
            selectItemView.findViewById<TextView>(R.id.pro_name).text = productBean.productName
            PUBLIC_IMAGE_LOADER.showImage(
                context,
                selectItemView.findViewById(R.id.pro_image),
                productBean.imgUrl
            )
            if (productBean.areaProduct == "0") {
                // For normal products, serviceType "0" hides transport_cl and shows the
                // free-transport blocks. Other service types keep the layout defaults.
                if (productBean.serviceType == "0") {
                    selectItemView.findViewById<ConstraintLayout>(R.id.cart_transport_lessrate_cl).visibility =
                        View.VISIBLE
                    selectItemView.findViewById<ConstraintLayout>(R.id.transport_cl).visibility =
                        View.GONE
                    selectItemView.findViewById<ConstraintLayout>(R.id.transport_free_cl).visibility =
                        View.VISIBLE
                }
                //标签
                if (productBean.choiceTags.isNotEmpty()) {
                    // choiceTags are space-joined into pro_tag; the block below joins tags the
                    // same way into pro_tag_content.
                    val sb = StringBuilder()
                    productBean.choiceTags.forEachIndexed { index, s ->
                        if (index < productBean.choiceTags.lastIndex) {
                            sb.append(s + " ")
                        } else {
                            sb.append(s)
                        }
                    }
                    selectItemView.findViewById<TextView>(R.id.pro_tag).text = sb.toString()
                }
                //标签
                if (productBean.tags.isNotEmpty()) {
                    val sb = StringBuilder()
                    productBean.tags.forEachIndexed { index, s ->
                        if (index < productBean.tags.lastIndex) {
                            sb.append(s + " ")
                        } else {
                            sb.append(s)
                        }
                    }
                    selectItemView.findViewById<TextView>(R.id.pro_tag_content).text = sb.toString()
                }
                // flag picks the min period price for ranged products. handlePrice splits it at
                // the dot: "12.50" puts "12" in pro_price and ".50" in pro_price_decimal, or
                // ".50起" for a differing range. A price without a dot fills only pro_price.
                val flag = productBean.productType == "2"
                val price = handlePrice(if (flag) productBean.minPeriodPrice else productBean.taxPrice)
                selectItemView.findViewById<TextView>(R.id.pro_price).text = price[0]
                if (price.size > 1) {
                    selectItemView.findViewById<TextView>(R.id.pro_price_decimal).text =
                        "." + price[1] + if (flag && productBean.minPeriodPrice != productBean.maxPeriodPrice) "起" else ""
                }
            } else {
                // Area products hide the price layout and cart_cl, show pro_cart and area_tv, and
                // label area_tv by approveStatus.
                selectItemView.findViewById<ConstraintLayout>(R.id.cart_transport_lessrate_cl).visibility = View.VISIBLE
                selectItemView.findViewById<ConstraintLayout>(R.id.transport_cl).visibility = View.GONE
                selectItemView.findViewById<ConstraintLayout>(R.id.area_pro_cl).visibility = View.VISIBLE
                selectItemView.findViewById<ConstraintLayout>(R.id.pro_price_layout).visibility = View.INVISIBLE
                selectItemView.findViewById<ConstraintLayout>(R.id.pro_cart).visibility = View.VISIBLE
                selectItemView.findViewById<ConstraintLayout>(R.id.cart_cl).visibility = View.GONE
                selectItemView.findViewById<TextView>(R.id.area_tv).run {
                    visibility = View.VISIBLE
                    //加盟申请状态
                    when (productBean.approveStatus) {
                        "0" -> text = "申请加盟"
                        "1" -> text = "审核中"
                        "2" -> text = "已退回"
                    }
                    // Statuses "1" and "2" get the gray background; every other status, including
                    // unknown ones, gets shape_solid_e61e10_corners_15.
                    if (productBean.approveStatus == "1" || productBean.approveStatus == "2") {
                        setBackgroundResource(R.drawable.shape_solid_999999_corners_15)
                    } else {
                        setBackgroundResource(R.drawable.shape_solid_e61e10_corners_15)
                    }
                }
            }
            selectItemView.clickProduct(productBean)
            if (llContainer.childCount == 0) llContainer.addView(selectItemView, LinearLayout.LayoutParams(-1, -2))
            else llContainer.addView(selectItemView, params)
        }
    }
    return llContainer
}

/**
 * Builds the store floor from an optional name toolbar and a placeholder image. It then requests
 * the direct materials endpoint, and GlanceNiceStoreCallback receives the supplier list along with
 * the placeholder and the floor view.
 */
fun glanceNiceStoreComponent(
    context: Context,
    materialBean: MaterialBean,
    name: String,
    floorIndex: Int,
    isShowName:Boolean = true,
    floorTextColor: String
): View {
    val floorView = LayoutInflater.from(context).inflate(R.layout.section_item_ad_detail_glance_store, null)
    // Tagged "floor" plus floorIndex, so the material at index 2 is tagged "floor2".
    floorView.tag = VIEW_TAG_FLOOR + floorIndex
    // The name and toolbar are shown only when isShowName is true. floorTextColor applies only
    // when non-empty and must be a color string that Color.parseColor accepts.
    if (isShowName) {
        floorView.findViewById<TextView>(R.id.item_name).run {
            text = name
            if (floorTextColor.isNotEmpty()) {
                setTextColor(Color.parseColor(floorTextColor))
            }
        }
        floorView.findViewById<ConstraintLayout>(R.id.item_toolbar).visibility = View.VISIBLE
    }
    val placeholder = floorView.findViewById<ImageView>(R.id.item_placeholder)
    placeholder.setImageResource(R.drawable.material_glance_store)
    materialBean.id.loadMaterialDirProduct(GlanceNiceStoreCallback(placeholder, context, floorView))
    return floorView
}

/**
 * Builds a product grid floor. nums "2" selects two columns with inventory and cart buttons; any
 * other value keeps the layout's column count with compact cells. Each cell is added through
 * asynchronousAddCommonView after loadMaterialProduct answers.
 */
fun floorProductComponent(
    context: Context,
    materialBean: MaterialBean,
    name: String,
    floorIndex: Int,
    isShowName:Boolean = true,
    floorTextColor: String
): View {
    val floorContent = materialBean.content
    val floorView = LayoutInflater.from(context).inflate(R.layout.section_item_ad_detail_2_floor, null)
    // Same tag scheme as glanceNiceStoreComponent, used to find the floor by index.
    floorView.tag = VIEW_TAG_FLOOR + floorIndex
    if (isShowName) {
        floorView.findViewById<TextView>(R.id.item_name).run {
            text = name
            if (floorTextColor.isNotEmpty()) {
                setTextColor(Color.parseColor(floorTextColor))
            }
        }
        floorView.findViewById<ConstraintLayout>(R.id.item_toolbar).visibility = View.VISIBLE
    }
    //楼层图片
    val placeholder = floorView.findViewById<ImageView>(R.id.item_placeholder)
    //产品
    val gridProduct = floorView.findViewById<VelveVoGridLayout>(R.id.item_grid)
    // An empty CartView object. cartPresenter is attached to it only in the two-column case, and
    // that one presenter is then shared by every cart button in this floor.
    val cartView: CartView = object : CartView {}

    val cartPresenter = CartPresenter()
    // Only the exact string "2" switches to two columns. material_floor_2 or material_floor_3
    // shows as the placeholder until products load.
    if (floorContent.nums == "2") {
        gridProduct.columnCount = 2
        placeholder.setImageResource(R.drawable.material_floor_2)
        // The cast requires an Activity context; a ClassCastException here is thrown synchronously
        // and caught by parseComponent.
        cartPresenter.attachView(cartView, context as Activity)
    } else {
        placeholder.setImageResource(R.drawable.material_floor_3)
    }
    // Matches the container's width after parseComponent's two dip2px(8f) side margins for
    // template 10004.
    val gridWidth = retScreenWidthPx() - dip2px(8f) * 2
    materialBean.id.loadMaterialProduct {
        // The placeholder is hidden as soon as the response arrives, whatever its size, so an
        // empty list leaves an empty grid.
        placeholder.visibility = View.GONE
        it.forEach { productBean ->
            if (gridProduct.columnCount == 3) {
                val gridProductView = LayoutInflater.from(context)
                    .inflate(R.layout.section_item_ad_detail_2_floor_item_3, null)
                PUBLIC_IMAGE_LOADER.showImage(
                    context,
                    gridProductView.findViewById(R.id.pro_image),
                    productBean.imgUrl
                )
                gridProductView.findViewById<TextView>(R.id.pro_name).run {
                    text = productBean.productName
                }
                gridProductView.findViewById<TextView>(R.id.pro_rush).run {
                    // areaProduct "1" hides both prices and shows the approveStatus label on
                    // pro_rush. Otherwise a price is shown, and the sold-out check runs with an
                    // empty dcDistQty counting as 0.
                    if (productBean.areaProduct == "1") {
                        gridProductView.findViewById<TextView>(R.id.pro_price).visibility = View.INVISIBLE
                        gridProductView.findViewById<TextView>(R.id.pro_price1).visibility = View.INVISIBLE
                        //加盟申请状态
                        when (productBean.approveStatus) {
                            "0" -> text = "申请加盟"
                            "1" -> text = "审核中"
                            "2" -> text = "已退回"
                        }
                        if (productBean.approveStatus == "1" || productBean.approveStatus == "2") {
                            setBackgroundResource(R.drawable.shape_solid_999999_corners_15)
                        }
                    } else {
                        if (productBean.productType == "2") {
                            gridProductView.findViewById<TextView>(R.id.pro_price).run {
                                text = context.formatMoney(productBean.minPeriodPrice) + if(productBean.minPeriodPrice == productBean.maxPeriodPrice) "" else "起"
                            }
                        } else {
                            gridProductView.findViewById<TextView>(R.id.pro_price).run {
                                text = context.formatMoney(productBean.taxPrice)
                            }
                        }
                        val dcDistQty = if (TextUtils.isEmpty(productBean.dcDistQty)) 0.0 else productBean.dcDistQty.toDouble()
                        //售完-按钮
                        if (dcDistQty <= 0) {
                            text = "已售完"
                            setBackgroundResource(R.drawable.shape_solid_999999_corners_15)
                        }
                    }
                }
                gridProductView.clickProduct(productBean)
                gridProduct.asynchronousAddCommonView(
                    gridProductView,
                    gridWidth
                )
            } else {
                val gridProductView = LayoutInflater.from(context)
                    .inflate(R.layout.section_item_ad_detail_2_floor_item_2, null)
                PUBLIC_IMAGE_LOADER.showImage(
                    context,
                    gridProductView.findViewById(R.id.pro_image),
                    productBean.imgUrl
                )
                gridProductView.findViewById<TextView>(R.id.pro_name).run {
                    text = productBean.productName
                }
                // The inventory text is built by changeDcDistQtyStr from dcDistQty, warnDistQty
                // and the showDistQty preference, then rendered as HTML.
                gridProductView.findViewById<TextView>(R.id.pro_inventory).run {
                    // 余量库存
                    var dcDistQty = productBean.dcDistQty
                    text = Html.fromHtml(
                        changeDcDistQtyStr(
                            dcDistQty,
                            productBean.warnDistQty,
                            getSharedPreBoolean("showDistQty", false)
                        )
                    )
                }
                // Normal products get transport info, a price and a cart button; every other
                // areaProduct value takes the area branch below.
                if (productBean.areaProduct == "0") { //普通商品
                    // serviceType "0" shows the free-transport block, and any other value shows
                    // transport_cl. The hidden block is INVISIBLE, not GONE, so it still takes its
                    // space.
                    if (productBean.serviceType == "0") {
                        gridProductView.findViewById<ConstraintLayout>(R.id.transport_free_cl).visibility = View.VISIBLE
                        gridProductView.findViewById<ConstraintLayout>(R.id.transport_cl).visibility = View.INVISIBLE
                    } else {
                        gridProductView.findViewById<ConstraintLayout>(R.id.transport_cl).visibility = View.VISIBLE
                        gridProductView.findViewById<ConstraintLayout>(R.id.transport_free_cl).visibility = View.INVISIBLE
                    }
                    gridProductView.findViewById<TextView>(R.id.transport_lessrate).run {
                        formatFeeReduceRate(this, productBean)
                    }
                    gridProductView.findViewById<TextView>(R.id.pro_price).run {
                        if (productBean.productType == "2") {
                            formatProductPrice(
                                this,
                                productBean.minPeriodPrice,
                                productBean.maxPeriodPrice
                            )
                        } else {
                            formatProductPrice(this, productBean.taxPrice)
                        }
                    }

                    // serviceType "2" uses the delivery cart button keyed by distDcId. Other types
                    // use the direct-send button keyed by supplierId, with "" for serviceType "0"
                    // and "service" otherwise, the same mapping clickProduct uses.
                    if (productBean.serviceType == "2") { // 配送商品
                        initDeliveryCartButton(
                            context as Activity,
                            ViewHolder.createViewHolder(gridProductView), cartPresenter,
                            productBean.orderQty, productBean.productId,
                            productBean.distDcId, productBean
                        )
                    } else {
                        initDirectSendCartButton(
                            context as Activity,
                            ViewHolder.createViewHolder(gridProductView),
                            cartPresenter,
                            productBean.orderQty, productBean.productId,
                            productBean.supplierId, productBean,
                            if (productBean.serviceType == "0") "" else "service"
                        )
                    }
                    // FloorProductAttachListener gets this cell and its product and is called as
                    // the cell attaches and detaches.
                    gridProductView.addOnAttachStateChangeListener(FloorProductAttachListener(gridProductView, productBean))
                } else {
                    // 地采添加
                    gridProductView.findViewById<ConstraintLayout>(R.id.transport_cl).visibility = View.GONE
                    gridProductView.findViewById<ConstraintLayout>(R.id.area_pro_cl).visibility = View.VISIBLE
                    gridProductView.findViewById<TextView>(R.id.pro_price).visibility = View.INVISIBLE
                    gridProductView.findViewById<TextView>(R.id.pro_price1).visibility = View.INVISIBLE
                    gridProductView.findViewById<TextView>(R.id.pro_inventory).visibility = View.INVISIBLE
                    gridProductView.findViewById<ConstraintLayout>(R.id.cart_cl).visibility = View.GONE
                    // layout_cart's start constraint is re-anchored to cl_cart by changing its
                    // params in place, before the cell is added to the grid.
                    gridProductView.findViewById<ConstraintLayout>(R.id.layout_cart).run {
                        val layoutParams = layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.startToStart = R.id.cl_cart
                    }
                    gridProductView.findViewById<TextView>(R.id.area_tv).run {
                        visibility = View.VISIBLE
                        //加盟申请状态
                        when (productBean.approveStatus) {
                            "0" -> text = "申请加盟"
                            "1" -> text = "审核中"
                            "2" -> text = "已退回"
                        }
                        if (productBean.approveStatus == "1" || productBean.approveStatus == "2") {
                            setBackgroundResource(R.drawable.shape_solid_999999_corners_15)
                        } else {
                            setBackgroundResource(R.drawable.shape_solid_e61e10_corners_15)
                        }
                    }
                }
                gridProductView.clickProduct(productBean)
                gridProduct.asynchronousAddCommonView(
                    gridProductView,
                    gridWidth
                )
            }
        }
    }
    return floorView
}

/**
 * Opens the page for an image's eventType: 1 is the ad detail by id, 2 a web view with detailUrl,
 * 3 the coupon list, 9 toWXMiniXhmVideo, and 11 the H5 web view with a fixed URL. Other values do
 * nothing. Exceptions are logged rather than thrown out of the tap handlers that call this.
 */
fun Context.startActivityForEventType(imgBean: ImgBean) {
    try {
        if (1 == imgBean.eventType) {
            gotoADDetail2Activity(this, imgBean.id)
        } else if (2 == imgBean.eventType) {
            val bundle = Bundle()
            bundle.putString("BUNDLE_EVENT_WEB_VIEW_URL", imgBean.detailUrl)
            jumpNewPage(this, WebviewActivity::class.java, bundle)
        } else if (3 == imgBean.eventType) {
            jumpNewPage(this, CouponListActivity::class.java)
        } else if (9 == imgBean.eventType) {
            toWXMiniXhmVideo()
        } else if (11 == imgBean.eventType) {
            val bundle = Bundle()
            bundle.putString("BUNDLE_EVENT_WEB_VIEW_URL", "https://h5.mall.example/#/")
            jumpNewPage(this, WebViewH5Activity::class.java, bundle)
        }
    } catch (e: Exception) {
        LogUtil_e(e)
    }
}

/**
 * 商品点击事件
 */
fun View.clickProduct(productBean: ProductBean) {
    // serviceType "2" opens gotoProduct2Activity by productId. Any other value opens the direct
    // detail with supplierId, passing "" for "0" and "service" otherwise. setOnClickListener
    // replaces any listener set earlier on the view.
    setOnClickListener {
        //配送商品
        if (productBean.serviceType == "2") {
            context.gotoProduct2Activity(productBean.productId)
        } else {
            context.gotoDirectProDetail2Activity(
                productBean.productId,
                productBean.supplierId,
                if (productBean.serviceType == "0") "" else "service"
            )
        }
    }
}

/**
 * Splits a price at every literal dot, and callers use at most the first two parts. "8" gives
 * ["8"]; "8.5" gives ["8","5"].
 */
private fun handlePrice(price: String): List<String> {
    return if (price.contains(".")) {
        price.split(".")
    } else {
        listOf(price)
    }
}

////先打乱list然后再取前四位
internal fun randomProduct(proList: ArrayList<ProductBean>): ArrayList<ProductBean> {
    // Draws four distinct entries at random, removing each pick from proList, then appends the
    // four picks to its end. proList keeps the same elements: [A,B,C,D,E,F] with picks C, A, F, D
    // ends as [B,E,C,A,F,D]. The loop stops only at exactly four, so proList needs at least four
    // entries.
    val products = ArrayList<ProductBean>()
    do {
        val index = Random().nextInt(proList.size)
        products.add(proList[index])
        proList.removeAt(index)
    } while (products.size != 4)
    proList.addAll(products)
    return products
}

/**
 * Posts the receiver string as materialId and passes the parsed "productList" array to success.
 * success runs only from successAny; no other outcome is handled here, so callers' placeholders
 * stay when the request does not succeed.
 */
private fun String.loadMaterialProduct(success: ((ArrayList<ProductBean>) -> Unit)) {
    val params = HashMap<String, String?>()
    params["materialId"] = this
    PUBLIC_NETWORK_MANAGER.post(
        null, "http://api.mall.example/material/second/materialProductLists",
        params, object : NetworkCallbackImpl(false) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val proLists = result.optJSONArray("productList")
                val productListTypeToken = object : TypeToken<ArrayList<ProductBean>>() {}
                val data = ArrayList<ProductBean>()
                // The JSON array is turned back into text, parsed by generateList with the
                // ArrayList<ProductBean> type token, and copied into a fresh ArrayList handed to
                // success.
                val proList = proLists.toString()
                    .generateList<ProductBean>(productListTypeToken.type)
                data.addAll(proList)
                success.invoke(data)
            }
        })
}

/**
 * Same flow as loadMaterialProduct against the direct endpoint, reading "supplierLists" into
 * SupplierListBean entries for glanceNiceStoreComponent.
 */
private fun String.loadMaterialDirProduct(success: ((ArrayList<SupplierListBean>) -> Unit)) {
    val params = HashMap<String, String?>()
    params["materialId"] = this
    PUBLIC_NETWORK_MANAGER.post(
        null, "http://api.mall.example/material/second/direct/materialProductLists",
        params, object : NetworkCallbackImpl(false) {
            override fun successAny(result: JSONObject) {
                super.successAny(result)
                val proLists = result.optJSONArray("supplierLists")
                val productListTypeToken = object : TypeToken<ArrayList<SupplierListBean>>() {}
                val data = ArrayList<SupplierListBean>()
                val proList = proLists.toString()
                    .generateList<SupplierListBean>(productListTypeToken.type)
                data.addAll(proList)
                success.invoke(data)
            }
        })
}
