/*
 * Orders products by createTime from newest to oldest and reduces each result to -1, 0 or 1.
 */
package com.erp.ccb.fragment.cart

import com.velvevo.erp.ccb.ProductBean

class ProductCreateTimeComparator :Comparator<ProductBean> {
    override fun compare(o1: ProductBean?, o2: ProductBean?): Int {
        // The arguments are swapped to reverse the natural order, and null products throw.
        val compareTo = o2!!.createTime.compareTo(o1!!.createTime)
        return when {
            compareTo>0 -> 1
            compareTo<0 -> -1
            else -> 0
        }
    }
}
