/*
 * Drives the filter panel inside an end-side drawer made of four selectable grids: stock, brand,
 * category and service type. The init block wires the brand and category expand toggles, fills the
 * type and stock grids once, makes reset clear all four grids, and registers a drawer listener
 * that calls restoreSelected on every grid when the drawer closes. setData rebuilds only the brand
 * and category grids and can be called again with new lists. confirm installs the callback run
 * from the confirm button, and filterState reports whether any grid currently has a selection.
 */
package com.erp.ccb.helper

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.erp.ccb.BrandBean
import com.velvevo.erp.ccb.CategoryBean
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.util.getServiceTypeList
import com.erp.ccb.view.VelveVoGridLayout
import com.erp.ccb.view.select.SelectImageView
import com.erp.ccb.view.select.SelectTextView
import com.belteno.ccb.R

class FilterHelper(val layout: DrawerLayout) {
    val glStock = layout.findViewById<VelveVoGridLayout>(R.id.gl_stock)
    val glBrand = layout.findViewById<VelveVoGridLayout>(R.id.gl_brand)
    val glCategory = layout.findViewById<VelveVoGridLayout>(R.id.gl_category)
    val glType = layout.findViewById<VelveVoGridLayout>(R.id.gl_type)
    val tvBrand = layout.findViewById<TextView>(R.id.tv_brand)
    val tvCategory = layout.findViewById<TextView>(R.id.tv_category)
    val ivBrand = layout.findViewById<VelveVoImageState>(R.id.iv_brand)
    val ivCategory = layout.findViewById<VelveVoImageState>(R.id.iv_category)
    val tvReset = layout.findViewById<TextView>(R.id.tv_reset)
    val tvConfirm = layout.findViewById<TextView>(R.id.tv_confirm)
    /**
     * Has no initializer because init assigns it before the instance is used; keeping the
     * reference allows the same listener to be removed from the layout.
     */
    var drawerLayoutListener:DrawerLayout.DrawerListener

    fun setData(brandList: List<BrandBean>, categoryList: List<CategoryBean>) {
        // The toggles are unticked before the grids are cleared and refilled.
        ivBrand.setCheck(false)
        ivCategory.setCheck(false)
        glBrand.clear()
        glCategory.clear()
        if (brandList.isEmpty()) {
            tvBrand.visibility = View.GONE
        } else {
            tvBrand.visibility = View.VISIBLE
        }
        // The expand toggle appears only when there are more items than the grid's default size;
        // with a default of 8, nine brands show it and eight hide it.
        if (brandList.size > glBrand.getDefaultSize()) {
            ivBrand.visibility = View.VISIBLE
        } else {
            ivBrand.visibility = View.GONE
        }
        brandList.forEach {
            SelectImageView(layout.context).apply {
                PUBLIC_IMAGE_LOADER.showImage(layout.context, this, it.imgUrl, R.drawable.shape_solid_f5f5f5, R.drawable.shape_solid_f5f5f5)
                any = it.id
                glBrand.addSelectView(this)
            }
        }
        if (categoryList.isEmpty()) {
            tvCategory.visibility = View.GONE
        } else {
            tvCategory.visibility = View.VISIBLE
        }
        if (categoryList.size > glCategory.getDefaultSize()) {
            ivCategory.visibility = View.VISIBLE
        } else {
            ivCategory.visibility = View.GONE
        }
        categoryList.forEach {
            SelectTextView(layout.context).apply {
                text = it.name
                any = it.code
                glCategory.addSelectView(this)
            }
        }
    }

    fun filterState():Boolean{
        // Returns true as soon as any one of the four grids has a non-empty selectedAny, and false
        // only when all four are empty.
        return glBrand.selectedAny.isNotEmpty()||
                glCategory.selectedAny.isNotEmpty()||
                glType.selectedAny.isNotEmpty()||
                glStock.selectedAny.isNotEmpty()
    }

    fun confirm(click: () -> Unit) {
        tvConfirm.setOnClickListener{
            // closeDrawer starts an animated close, so click runs first and onDrawerClosed fires
            // later, calling restoreSelected after confirm as well.
            layout.closeDrawer(Gravity.END)
            click()
        }
    }
    init {

        // Ticking the toggle shows every brand; unticking it goes back to the grid's default child
        // set.
        ivBrand.setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(b: Boolean) {
                if (b) {
                    glBrand.showAllChildView()
                } else {
                    glBrand.showDefaultChildView()
                }
            }

        })
        ivCategory.setListener(object : VelveVoImageState.OnCheckedChangeListener {
            override fun onCheckedChanged(b: Boolean) {
                if (b) {
                    glCategory.showAllChildView()
                } else {
                    glCategory.showDefaultChildView()
                }
            }

        })
        // The type and stock grids are filled here once, and setData never clears them.
        for (serviceTypeBean   in getServiceTypeList()){
            SelectTextView(layout.context).apply {
                text=serviceTypeBean.name
                any=serviceTypeBean.value
                glType.addSelectView(this)
            }
        }
        SelectTextView(layout.context).apply {
            text="仅看有货"
            any="1"
            glStock.addSelectView(this)
        }
        // Reset clears all four grids but leaves the drawer open and does not run the confirm
        // callback.
        tvReset.setOnClickListener{
            glBrand.reset()
            glCategory.reset()
            glType.reset()
            glStock.reset()
        }
        drawerLayoutListener=object :DrawerLayout.DrawerListener{
            override fun onDrawerStateChanged(newState: Int) {

            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            // Runs on every close, whether from confirm, a swipe or closeDrawer called elsewhere.
            override fun onDrawerClosed(drawerView: View) {
                glStock.restoreSelected()
                glBrand.restoreSelected()
                glCategory.restoreSelected()
                glType.restoreSelected()
            }

            override fun onDrawerOpened(drawerView: View) {

            }

        }
        layout.addDrawerListener(drawerLayoutListener)
    }
}
