/*
 * Opens ProListMaterialActivity for one material, passing its id as the "id" extra the activity
 * requires.
 */
package com.erp.ccb.activity.material

import android.content.Context
import android.os.Bundle
import com.velvevo.pub.util.jumpNewPage

/**
 * 获取某个物料的商品列表  传参:物料id
 */
fun gotoProListMaterialActivity(context: Context, sellmaterialId: String) {

    val bundle = Bundle()
    bundle.putString("id", sellmaterialId)
    jumpNewPage(context, ProListMaterialActivity::class.java, bundle)
}
