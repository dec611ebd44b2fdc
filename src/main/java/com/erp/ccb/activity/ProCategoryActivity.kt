/*
 * Lets the user pick a product category from a three-level tree fetched through the presenter, and
 * returns the chosen name and code as the activity result. On start it requests the top level,
 * then asks for the second level of every top-level entry. The expandable list is refreshed, and
 * the loading dialog closed, only after every second-level reply has arrived. Tapping a child
 * fetches its third level once, caches it and shows it in a wheel dialog; each presenter reply is
 * routed to a level by comparing the sizes of the shared collections.
 */
package com.erp.ccb.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView
import androidx.collection.SimpleArrayMap
import com.velvevo.application.base.view.wheel.WheelView
import com.velvevo.application.base.view.wheel.listener.OnWheelClickedListener
import com.velvevo.erp.ccb.ProCategoryBean
import com.velvevo.erp.ccb.ProductPresenter
import com.velvevo.erp.ccb.ProductView
import com.velvevo.pub.util.createNetworkDialog
import com.velvevo.pub.util.finishAndAnimation
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.createWheelDialog
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_pro_category.*

class ProCategoryActivity : BaseActivity(),ProductView {

    private lateinit var dialog: Dialog
    private val productPresenter=ProductPresenter()
    private val categoryList= ArrayList<ProCategoryBean>()
    // Maps a top-level id to its second-level list; when its size falls below categoryList's size,
    // an incoming reply is treated as second level.
    private val categoryArray=SimpleArrayMap<String,List<ProCategoryBean>>()
    // Caches third-level lists by second-level id, so a repeated click opens the wheel without a
    // new request.
    private val childrenArray=SimpleArrayMap<String,List<ProCategoryBean>>()
    private val categoryAdapter=CategoryExpandableListAdapter(this,categoryList,categoryArray)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pro_category)
        toolbarStyle(0,"品类",null,null,null,true)
        ex_list.setAdapter(categoryAdapter)
        ex_list.setOnGroupExpandListener(object :ExpandableListView.OnGroupExpandListener{
            override fun onGroupExpand(groupPosition: Int) {
                // keep only one group expanded at a time
                for(i in 0 until categoryList.size){
                    if(i!=groupPosition){
                        ex_list.collapseGroup(i)
                    }
                }
            }
        })

        ex_list.setOnChildClickListener(object :ExpandableListView.OnChildClickListener{
            override fun onChildClick(parent: ExpandableListView?, v: View?, groupPosition: Int, childPosition: Int, id: Long): Boolean {
                val groupId=categoryList[groupPosition].id
                // The child is found through its group's id, because categoryArray is keyed by id,
                // not by position.
                val childId=categoryArray[groupId]!![childPosition].id
                if(childrenArray[childId]!=null){
                    showWheelDialog(childId)
                }else{
                    productPresenter.proCategory("http://appapi.ccb.example/tree/productCategory/", childId)
                }
                return true
            }
        })
    }


    // The presenter is attached before the first request so its callbacks reach this view; the
    // dialog created here is the one every later callback dismisses.
    override fun doTimeTask() {
        productPresenter.attachView(this)

        dialog=createNetworkDialog(this)
        dialog.show()
        productPresenter.proCategory("http://appapi.ccb.example/tree/productCategory/")

    }


    override fun proCategorySuccess(beanList: List<ProCategoryBean>?, parentId: String) {
        if(beanList==null)return
        // An empty parentId marks the reply to the top-level request, which carries no parent.
        if(parentId==""){
            // top level: request the second level of every category
            categoryList.addAll(beanList)
            for(i in 0 until categoryList.size){
                productPresenter.proCategory("http://appapi.ccb.example/tree/productCategory/", categoryList[i].id, false)
            }
        }else if(categoryArray.size()<categoryList.size){
            // second level still loading
            categoryArray.put(parentId,beanList)
            if(categoryArray.size()==categoryList.size){
                categoryAdapter.notifyDataSetChanged()
                dialog.dismiss()
            }
        }else{
            // third level requested from a child click
            childrenArray.put(parentId,beanList)
            showWheelDialog(parentId)
        }


    }

    private fun showWheelDialog(parentId: String) {

        val list=childrenArray[parentId]!!

        // An empty third level opens no dialog, so the tap shows nothing.
        if(!list.isEmpty()){

            // Labels keep the list's order, so the wheel's itemIndex points back to the same entry
            // for name and code.
            val data= Array(list.size,{""})

            for(i in 0 until list.size){
                data[i]=list[i].name
            }

            createWheelDialog(this, data,object :OnWheelClickedListener{
                override fun onItemClicked(wheel: WheelView?, itemIndex: Int) {

                    val intent= Intent()
                    intent.putExtra("productCategoryName",list[itemIndex].name)
                    intent.putExtra("productCategoryCode",list[itemIndex].code)
                    setResult(Activity.RESULT_OK,intent)
                    finishAndAnimation(this@ProCategoryActivity)
                }

            })
        }
    }

    override fun proCategorySuccessError() {
        dialog.dismiss()
    }

    override fun proCategoryFail() {
        dialog.dismiss()
    }

    override fun onDestroy() {

        super.onDestroy()
        // Detaching stops the presenter from calling back into a destroyed activity.
        productPresenter.detachView()
    }

}
