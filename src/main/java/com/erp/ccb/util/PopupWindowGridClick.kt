/*
 * Single-method callback that receives the clicked item's name and its position.
 */
package com.erp.ccb.util

interface PopupWindowGridClick {
    fun click(name: String, position: Int)
}
