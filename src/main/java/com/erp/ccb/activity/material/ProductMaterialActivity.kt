/*
 * Lists the selling materials of one product, which is passed as the "productId" intent extra.
 * After onCreate attaches MaterialPresenter, loadList fetches the materials once. It wraps each
 * material in a MaterialRecyclerItemEntity whose item type is chosen from the material type, then
 * refreshes MaterialRecyclerAdapter, which shares mList.
 */
package com.erp.ccb.activity.material

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvevo.erp.ccb.MaterialPresenter
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_product_material.*

/**
 * 卖货素材列表
 *     传参：商品Id
 */
class ProductMaterialActivity : BaseActivity() {

    private lateinit var mProductId: String

    // Backing list shared with MaterialRecyclerAdapter; loadList appends to it without clearing,
    // and only onCreate calls loadList.
    private val mList: ArrayList<MaterialRecyclerItemEntity> = ArrayList()

    private val mMaterialPresenter = MaterialPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_material)
        toolbarStyle(0, "卖货素材")
        initRecyclerView()
        // Throws if the extra is absent; gotoProductMaterialActivity always sets it.
        mProductId = intent.getStringExtra("productId")!!
        mMaterialPresenter.attachView(this)
        loadList()
    }

    private fun initRecyclerView() {
        recycler.recyclerView.layoutManager = LinearLayoutManager(this)
        recycler.setAdapter(MaterialRecyclerAdapter(this, mList))
    }

    // isShowDialog defaults to true, so the only call shows the progress dialog.
    private fun loadList(isShowDialog: Boolean = true) {
        mMaterialPresenter.getMaterialList(mProductId, isShowDialog) {
            for (bean in it) {
                // Type 1 items take their image count as item type, from 0 to 9: three images give
                // type 3, while ten or more images add no item at all.
                if (bean.sellmaterialType == 1) {
                    // item type follows the number of images
                    when (bean.sellmaterialImgs.size) {
                        0 -> {
                            mList.add(MaterialRecyclerItemEntity(0, bean))
                        }
                        1 -> {
                            mList.add(MaterialRecyclerItemEntity(1, bean))
                        }
                        2 -> {
                            mList.add(MaterialRecyclerItemEntity(2, bean))
                        }
                        3 -> {
                            mList.add(MaterialRecyclerItemEntity(3, bean))
                        }
                        4 -> {
                            mList.add(MaterialRecyclerItemEntity(4, bean))
                        }
                        5 -> {
                            mList.add(MaterialRecyclerItemEntity(5, bean))
                        }
                        6 -> {
                            mList.add(MaterialRecyclerItemEntity(6, bean))
                        }
                        7 -> {
                            mList.add(MaterialRecyclerItemEntity(7, bean))
                        }
                        8 -> {
                            mList.add(MaterialRecyclerItemEntity(8, bean))
                        }
                        9 -> {
                            mList.add(MaterialRecyclerItemEntity(9, bean))
                        }
                    }
                } else if (bean.sellmaterialType == 2) {
                    mList.add(MaterialRecyclerItemEntity(MATERIAL_POSTER, bean))
                } else if (bean.sellmaterialType == 3) {
                    mList.add(MaterialRecyclerItemEntity(MATERIAL_VIDEO, bean))
                }
            }
            // One full refresh runs after all items are added, since the list only grows here.
            recycler.notifyDataSetChanged()
        }
    }

}
