/*
 * Lists the after-sale return types available for one order and opens a product-selection screen
 * for the type the user taps. `onCreate` reads the order id and the direct-order flag from the
 * launching intent. `doTimeTask` then attaches the presenter, builds the adapter, wires the
 * refresh and reload hooks, and starts the first load. Each load replaces the contents of the
 * shared `list` and refreshes the recycler. A received finish notification closes the screen.
 */
package com.erp.ccb.activity.mine.returns

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.SpaceGridLayoutDecoration
import com.velvevo.erp.ccb.ReturnPresenter
import com.velvevo.erp.ccb.ReturnType
import com.velvevo.erp.ccb.ReturnView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.jumpNewPage
import com.erp.ccb.activity.mine.returns.del.DelReturnApplyProListActivity
import com.erp.ccb.base.BaseActivity
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_return_type.*

const val BUNDLE_RETURN_IS_DIRECT_ORDER = "isDirectOrder"
const val BUNDLE_RETURN_IS_DEL_ORDER = "isDeliveryOrder"
const val BUNDLE_RETURN_TYPE = "returnType"
const val NOTIFY_RETURN_TYPE_FINISH = "finishCurrentActivity"

class ReturnTypeActivity :BaseActivity(),
        ReturnView{
    private var isDirectOrder:Boolean =false
    private val mReturnPresenter=ReturnPresenter()
    private val list = ArrayList<ReturnType>()
    private var orderId:String=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_type)
        toolbarStyle(0,"选择售后类型")
        initData()
    }

    private fun initData() {
        // The `!!` throws if the launching intent has no "id" extra, so every caller must supply
        // one.
        orderId=intent.getStringExtra("id")!!
        // A missing flag counts as a delivery order. This flag later chooses both the endpoint and
        // the next screen.
        isDirectOrder=intent.getBooleanExtra("isDirectOrder",false)
    }

    override fun doTimeTask() {
        mReturnPresenter.attachView(this)
        val mAdapter = object : CommonAdapter<ReturnType>(this,R.layout.recycler_item_return_type,
                PUBLIC_IMAGE_LOADER,list){
            override fun convert(holder: ViewHolder?, t: ReturnType?, position: Int) {
                holder?.setText(R.id.return_name,t!!.returnTypeName)
                holder?.setText(R.id.return_explain,t!!.description)
                // Only codes "1" and "5" get their own icons. Any other code falls through to the
                // default icon.
                if (t!!.returnType=="1"){
                    holder?.setImageResource(R.id.return_iv,R.mipmap.return_other_recharge)
                }
                else if (t.returnType=="5"){
                    holder?.setImageResource(R.id.return_iv,R.mipmap.return_recharge_goods)
                }
                else{
                    holder?.setImageResource(R.id.return_iv,R.mipmap.return_recharge)
                }
                // The click handler reads `orderId` and `isDirectOrder` when it runs. It also
                // sends an empty product-selection string, so the next screen starts with nothing
                // selected.
                holder!!.setItemOnClickListener(View.OnClickListener {
                    val bundle=Bundle()
                    bundle.putString("id",orderId)
                    bundle.putString("return_select_pro_list","")
                    bundle.putString("returnType",t!!.returnType)
                    if (isDirectOrder){
                        jumpNewPage(this@ReturnTypeActivity,DirReturnApplyProListActivity::class.java,bundle)
                    }else{
                        jumpNewPage(this@ReturnTypeActivity,DelReturnApplyProListActivity::class.java,bundle)
                    }

                })
            }
        }

        recycler.recyclerView.layoutManager = GridLayoutManager(this, 1)
        recycler.recyclerView.addItemDecoration(SpaceGridLayoutDecoration(0.toFloat(), close = false))
        // Loading from the adapter callback and from pull-to-refresh passes false and skips the
        // progress dialog. The first load and network-failure reloads use the default true and
        // show it.
        recycler.setAdapter(mAdapter) {
            loadList(false)
        }
        recycler.setEnabled(true)
        recycler.setOnRefreshListener {
            loadList(false)

        }
        recycler.networkFail.setOnReloadListener {
            loadList()
        }
        loadList()

    }


    private fun loadList(isShowDialog: Boolean = true) {
        // direct orders and delivery orders use different return-type endpoints
        val url:String
        if (isDirectOrder){
            url="http://api.example/salesReturn/returnType/"
        }else{
            url="http://api.example/salesReturn/oc/dc/returnType"
        }
        // The result replaces the list with a clear followed by an add, so repeated loads never
        // duplicate rows.
        mReturnPresenter.orderReturnType(url,orderId,isShowDialog){
            list.clear()
            list.addAll(it)
            recycler.notifyDataSetChanged()
        }

    }

    /**
     * Every notification goes to the base class first. Only `NOTIFY_RETURN_TYPE_FINISH` has an
     * effect here, and it finishes the activity.
     */
    override fun receive(type: String, list: List<String>?, orderQty: String, index: Int, any: Any?) {
        super.receive(type, list, orderQty, index, any)
        when(type){
            NOTIFY_RETURN_TYPE_FINISH->finish()
        }
    }


}
