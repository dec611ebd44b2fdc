/*
 * Shows a read-only list of products chosen for an after-sale return, rebuilt from a string passed
 * in the launching intent. onCreate stores that string and sets the toolbar. doTimeTask attaches
 * the presenter, builds a row adapter over the shared list and calls loadList, whose presenter
 * callback refills the list and refreshes the recycler. Tapping a row opens the product page for
 * that product's id.
 */
package com.erp.ccb.activity.mine.returns.del

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.application.base.view.recycler.decoration.LineLinearLayoutDecoration
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.erp.ccb.ProductDetail
import com.velvevo.erp.ccb.ReturnPresenter
import com.velvevo.erp.ccb.ReturnView
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.erp.ccb.activity.gotoProduct2Activity
import com.erp.ccb.base.BaseActivity
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R
import kotlinx.android.synthetic.main.activity_return_select_pro_list.*

class DelReturnSelectProListActivity : BaseActivity(), ReturnView {
    override fun orderDetailListSuccess(list: MutableList<ProductBean>, returnNum: String) {
        super.orderDetailListSuccess(list, returnNum)
    }

    private lateinit var adapter: CommonAdapter<ProductDetail>
    private val mReturnPresenter = ReturnPresenter()
    // Backing list handed to the adapter; loadList clears and refills this same instance rather
    // than assigning a new one.
    private val list = arrayListOf<ProductDetail>()
    private var selectProListStr = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_select_pro_list)
        // The !! makes the extra mandatory: launching without return_select_pro_list throws here.
        selectProListStr = intent.getStringExtra("return_select_pro_list")!!
        toolbarStyle(
            style = 0,
            title = "查看售后商品",
            isShadow = true
        )
    }

    override fun doTimeTask() {
        mReturnPresenter.attachView(this)
        adapter = object : CommonAdapter<ProductDetail>(
            this,
            R.layout.recycler_item_order_return_select,
            PUBLIC_IMAGE_LOADER,
            list
        ) {
            override fun convert(holder: ViewHolder?, t: ProductDetail?, position: Int) {
                holder?.initImageData(R.id.item_img, t!!.productUrl)
                holder?.setText(R.id.item_name, t!!.productName)
                holder?.setText(R.id.item_price, formatMoney(this@DelReturnSelectProListActivity, t!!.productPrice))
                // Missing quantities show as "X" alone for the ordered amount and as 0 for the
                // refund amount, e.g. a null returnProductQty gives "退款数量：0".
                holder?.setText(R.id.item_num, "X" + (t!!.orderProductQty ?: ""))
                holder?.setText(R.id.return_real_num, "退款数量：" + (t!!.returnProductQty?:"0"))

                // The description view is toggled by whether productDescription has content, and
                // its text is set only when it does.
                if (t!!.productDescription.isNullOrEmpty()) {
                    holder?.setInvisible(R.id.order_details_period_tv, false)
                } else {
                    holder?.setInvisible(R.id.order_details_period_tv, true)
                    holder?.setText(R.id.order_details_period_tv, t.productDescription)
                }

                // The production-date row appears only with a non-empty minProduceDate; otherwise
                // it is hidden so a recycled row keeps no old date.
                if (!t.minProduceDate.isNullOrEmpty()) {//显示
                    holder?.setVisible(R.id.adapter_order_date_rl, true)
                    holder?.setText(R.id.adapter_order_date_et, t.minProduceDate)
                } else {
                    holder?.setVisible(R.id.adapter_order_date_rl, false)
                }
                holder?.setItemOnClickListener {
                    gotoProduct2Activity(this@DelReturnSelectProListActivity, productId = t.productId)
                }
            }
        }

        recycler.recyclerView.layoutManager = LinearLayoutManager(this)
        recycler.recyclerView.addItemDecoration(
            LineLinearLayoutDecoration(8f, 8f,true)
        )
        recycler.setAdapter(adapter)
        // Runs after setAdapter so the notify in the callback reaches a recycler that already has
        // its adapter.
        loadList()
    }

    private fun loadList(completion: Boolean = true) {
        // The callback receives the parsed items; replacing the list contents and then notifying
        // redraws every row.
        mReturnPresenter.parseRetrunSelectProList(selectProListStr) {
            list.clear()
            list.addAll(it)
            recycler.notifyDataSetChanged()
        }
    }
}
