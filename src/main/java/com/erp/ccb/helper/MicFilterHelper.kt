/*
 * Builds three option grids inside a drawer and ties the drawer's buttons and close event to them.
 * The grids are a single stock toggle, one option per serviceTypeList1 entry and one per
 * shelfTypeList entry. Reset clears all grids, and closing the drawer calls restoreSelected on
 * each. The confirm button does nothing until confirm is called; after that it closes the drawer
 * at the end edge and runs the caller's action. filterState then reads the grids to tell whether
 * any selection is active.
 */
package com.erp.ccb.helper

import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.erp.ccb.util.serviceTypeList1
import com.erp.ccb.util.shelfTypeList
import com.erp.ccb.view.VelveVoGridLayout
import com.erp.ccb.view.select.SelectTextView
import com.belteno.ccb.R

class MicFilterHelper(val layout: DrawerLayout) {

    /**
     * All five views are looked up once at construction, so the drawer layout must already contain
     * these ids when the helper is created.
     */
    val glStock = layout.findViewById<VelveVoGridLayout>(R.id.gl_stock)
    val glType = layout.findViewById<VelveVoGridLayout>(R.id.gl_type)
    val glShelf = layout.findViewById<VelveVoGridLayout>(R.id.gl_shelf)
    val tvReset = layout.findViewById<TextView>(R.id.tv_reset)
    val tvConfirm = layout.findViewById<TextView>(R.id.tv_confirm)
    /**
     * Assigned and registered on the drawer inside init, so it is always set once construction
     * finishes.
     */
    lateinit var drawerLayoutListener: DrawerLayout.DrawerListener


    init {
        val stock = SelectTextView(layout.context)
        stock.text = "仅看有货"
        stock.setAny("1")
        glStock.addSelectView(stock)

        // Options appear in list order; each shows the entry's name and carries its value through
        // setAny.
        for (serviceType in serviceTypeList1) {
            val serviceTypeView = SelectTextView(this.layout.context)
            serviceTypeView.text = serviceType.name
            serviceTypeView.setAny(serviceType.value)
            glType.addSelectView(serviceTypeView)
        }

        for (shelf in shelfTypeList) {
            val shelfView = SelectTextView(this.layout.context)
            shelfView.text = shelf.name
            shelfView.setAny(shelf.value)
            glShelf.addSelectView(shelfView)
        }

        // Reset only clears the grids; the drawer stays open.
        tvReset.setOnClickListener {
            resetView()
        }

        drawerLayoutListener = object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {
            }

            override fun onDrawerClosed(drawerView: View) {
                // Discard unconfirmed selections when the drawer closes
                glStock.restoreSelected()
                glType.restoreSelected()
                glShelf.restoreSelected()
            }

            override fun onDrawerStateChanged(newState: Int) {

            }

        }

        layout.addDrawerListener(drawerLayoutListener)

    }

    fun resetView() {
        glType.reset()
        glStock.reset()
        glShelf.reset()
    }

    fun filterState(): Boolean {
        // With nothing picked in any of the three grids the result is false; one selection in any
        // grid makes it true.
        val filterFlag = glStock.selectedAny.isNotEmpty() ||
                glType.selectedAny.isNotEmpty() ||
                glShelf.selectedAny.isNotEmpty()
        return filterFlag
    }

    /**
     * 确定按钮
     */
    fun confirm(click: () -> Unit) {
        // Setting a new listener replaces the earlier one, so only the last callback passed here
        // runs.
        tvConfirm.setOnClickListener {
            layout.closeDrawer(Gravity.END)
            click()
        }
    }

}
