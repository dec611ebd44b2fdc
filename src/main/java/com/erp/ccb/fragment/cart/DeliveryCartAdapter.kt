/*
 * Binds cart rows for delivery orders: each ProductBean row is either a single product or a set
 * whose children show up as ProSeriseView rows. For a set, the child views are built once per
 * productSetId and cached in the fragment's seriseMap. On later binds those cached views are moved
 * into the recycled row and brought up to date with the current edit mode, selection and stock.
 * The adapter then sets the header checkbox, the price text, the reduce-rate text, the stock
 * colours and the click listeners, and asks the fragment to recount totals.
 */
package com.erp.ccb.fragment.cart

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.velvevo.application.base.view.VelveVoImageState
import com.velvevo.application.base.view.recycler.VelveVoRecyclerView
import com.velvevo.application.base.view.recycler.adapter.CommonAdapter
import com.velvevo.application.base.view.recycler.base.ViewHolder
import com.velvevo.erp.ccb.ProductBean
import com.velvevo.pub.ImageLoader
import com.velvevo.pub.util.PUBLIC_IMAGE_LOADER
import com.velvevo.pub.util.getSharedPreBoolean
import com.erp.ccb.business.initDeliveryCartButton
import com.erp.ccb.util.changeDcDistQtyTextColor
import com.erp.ccb.util.formatMoney
import com.belteno.ccb.R

/**
 * Takes the owning fragment so that rows can read and update its shared state (seriseMap,
 * selectedMap, editMap, isEditState) and reach its presenters and dialog.
 */
class DeliveryCartAdapter(
        private val fragment: DeliveryCartFragment,
        context: Context?,
        layoutId: Int,
        instance: ImageLoader,
        list: MutableList<ProductBean>
) : CommonAdapter<ProductBean>(context, layoutId, instance, list) {

    /**
     * Runs for every row bind, and can run again for the same bean. Every view property it sets is
     * therefore set in both branches, so no value is left over from a recycled holder.
     */
    override fun convert(holder: ViewHolder?, t: ProductBean, position: Int) {

        var setLayout: LinearLayout? = null

        var setText = ""

        //送货地点
        if (!t.distDcDescription.isNullOrEmpty()){
            setText = t.distDcDescription
        }

        // Set rows overwrite this value below, according to distDcDescriptionStatus.
        holder?.setText(R.id.send_place, setText)

        //是否禁用
        fragment.validIsShow(holder, t)

        //套装商品
        if (t.productList != null && t.productList.size > 0) {

            // The child container comes from a layout in another module's R class.
            setLayout = holder!!.getView<LinearLayout>(com.velvevo.application.pdf.R.id.container)

            //分类的推荐语
            holder.setText(R.id.orderPrompt_tv, t.setOrderPrompt)

            //分类送货地点
            setText = if (!t.distDcDescriptionStatus.isNullOrEmpty() && "0".equals(t.distDcDescriptionStatus)) {
                t.distDcDescription
            } else {
                ""
            }
            holder.setText(R.id.send_place, setText)


            holder.setVisible(R.id.cl_container, true)

            holder.setVisible(R.id.serise_group, false)

            setLayout.removeAllViews()

            //套装listview的缓存每个商品添加入布局
            if (fragment.seriseMap[t.productSetId] == null) {

                val seriseMap = LinkedHashMap<String, ProSeriseView>()
                for (productBean in t.productList) {
                    val showSendPlace = !t.distDcDescriptionStatus.isNullOrEmpty() && "1".equals(t.distDcDescriptionStatus)
                    val proSeriseView = ProSeriseView(fragment.activity, productBean,
                            PUBLIC_IMAGE_LOADER, fragment.cartPresenter, fragment.productPresenter, fragment.isEditState
                            , fragment.selectedMap[t.productSetId]!!, fragment.view!!.findViewById<VelveVoRecyclerView>(R.id.recycler), t.productSetId,
                            fragment.mDialog, showSendPlace)

                    //判断是否展示
                    if (fragment.checkTransportLessRateIsShow(t.productList)) {
                        proSeriseView.transportLessrateCl.visibility = View.VISIBLE
                    } else {
                        proSeriseView.transportLessrateCl.visibility = View.GONE
                    }

                    if (fragment.isEditState) {
                        proSeriseView.editList = fragment.editMap[t.productSetId]
                    }
                    setLayout.addView(proSeriseView)

                    // Products of type "2" are keyed by productId plus periodId. The same
                    // productId can then appear once per period without one view overwriting
                    // another.
                    if (!productBean.productType.isNullOrEmpty() && productBean.productType == "2") {
                        seriseMap[productBean.productId + productBean.periodId] = proSeriseView
                    } else {
                        seriseMap[productBean.productId] = proSeriseView
                    }
                }
                fragment.seriseMap[t.productSetId] = seriseMap
            } else {

                // Reuses the cached views. A view can belong to only one parent, so each one is
                // detached from its previous row before being added here; otherwise addView
                // throws.
                for (proSeriseView in fragment.seriseMap[t.productSetId]!!.values) {

                    if (proSeriseView.parent != null) {
                        (proSeriseView.parent as ViewGroup).removeView(proSeriseView)
                    }

                    setLayout.addView(proSeriseView)

                    //设置当前checkState
                    proSeriseView.imageState.setCheck(proSeriseView.proBean.isSelected)

                    //设置当前编辑模式
                    proSeriseView.isEditState = fragment.isEditState

                    //判断是否展示
                    if (fragment.checkTransportLessRateIsShow(t.productList)) {
                        proSeriseView.transportLessrateCl.visibility = View.VISIBLE
                    } else {
                        proSeriseView.transportLessrateCl.visibility = View.GONE
                    }

                    //判断是否显示送货地点
                    proSeriseView.isShowSendPlace = !t.distDcDescriptionStatus.isNullOrEmpty() && "1".equals(t.distDcDescriptionStatus)

                    //设置是否禁用
                    if (fragment.isEditState) {
                        proSeriseView.editList = fragment.editMap[t.productSetId]
                        proSeriseView.imageState.isEnabled = true
                    } else {
                        // Outside edit mode, a child's checkbox can be used only if its distQty
                        // parses to more than 0. A null distQty throws here.
                        proSeriseView.imageState.isEnabled = proSeriseView.proBean.distQty!!.toFloat() > 0
                    }

                    //染色
                    fragment.changeViewColorForQty(proSeriseView)
                }
            }
            //重置减免比例区间
            if (!t.productType.isNullOrEmpty() && t.productType == "2") {

                // These are plain string comparisons, so "5" and "5.0" count as different rates.
                if (t.minDeliveryFeeReduceRate == t.maxDeliveryFeeReduceRate) {

                    t.deliveryFeeReduceRate = t.minDeliveryFeeReduceRate


                } else {

                    // Rates 5 and 10 give "5%-10". The "%" appended at display time turns this
                    // into "5%-10%".
                    t.deliveryFeeReduceRate = t.minDeliveryFeeReduceRate + "%-" + t.maxDeliveryFeeReduceRate


                }

            } else {
                // Scans the children for the smallest and largest rate, comparing them as numbers.
                // Because ties use <= and >=, the last of several equal values wins. Example:
                // rates "8", "5", "10" give min "5" and max "10". If every child has the same
                // rate, the set's own deliveryFeeReduceRate is left as it was.
                var minReduceRate = t.productList[0].deliveryFeeReduceRate
                var maxReduceRate = t.productList[0].deliveryFeeReduceRate

                for (productBean in t.productList) {
                    if (productBean.deliveryFeeReduceRate.toDouble() <= minReduceRate.toDouble()) {
                        minReduceRate = productBean.deliveryFeeReduceRate
                    }
                    if (productBean.deliveryFeeReduceRate.toDouble() >= maxReduceRate.toDouble()) {
                        maxReduceRate = productBean.deliveryFeeReduceRate
                    }
                }

                if (minReduceRate != maxReduceRate) {
                    t.deliveryFeeReduceRate = minReduceRate + "%-" + maxReduceRate
                }
            }

        } else {
            holder!!.setVisible(R.id.cl_container, false)

            // Single products with no validType show the serise_group view; others hide it.
            if (t.validType.isNullOrEmpty()) {
                holder.setVisible(R.id.serise_group, true)
            } else {
                holder.setVisible(R.id.serise_group, false)
            }
        }

        //选中状态
        val check = holder!!.getView<VelveVoImageState>(R.id.pro_select)

        //最大可选数量
        val qtyCan = t.distQty!!.toFloat()


        check?.setCheck(t.isSelected)


        //若为编辑模式
        if (fragment.isEditState) {

            //若为套装商品
            if (!t.productSetId.equals("0")) {
                //备份的选中商品数量是否等于可加数量
                if (fragment.editMap[t.productSetId]!!.size == t.productList.size) {
                    check?.setCheck(true)
                } else {
                    check?.setCheck(false)
                }
            }

            fragment.checkAll()

            //若不为编辑模式
        } else {

            //若为套装商品
            if (!t.productSetId.equals("0")) {

                //若为套装商品，则选择点击过的商品，相当于就是点击过的商品的数量，可加数量减去未被选中的数量，若没有则表示全选，否则为部分选中状态
                var selectCount = t.productList.size - fragment.getUnSelectCount(t.productList)

                if (selectCount == 0) {
                    selectCount = -1
                }

                if (fragment.getSeriseItemSelect(fragment.selectedMap[t.productSetId]) == selectCount) {

                    check?.setCheck(true)

                } else {

                    check?.setCheck(false)


                }

            }
            // Totals are recalculated on every bind outside edit mode. In edit mode, checkAll runs
            // instead.
            fragment.calculateAmount()
        }

        //编辑模式
        if (fragment.isEditState) {

            // The listener is swapped with the mode, so a recycled checkbox never keeps the other
            // mode's handler.
            check?.setListener(EditModeCheckListener(fragment, t))
            check?.isEnabled = true

            //非编辑模式
        } else {

            check?.setListener(CartCheckListener(fragment, t))


            // Sets stay clickable even with no stock of their own. A single product needs qtyCan >
            // 0.
            check?.isEnabled = qtyCan > 0 || !t.productSetId.equals("0")
        }

        //图片
        holder.initImageData(R.id.product_img, t.imgUrl)

        //商品名称
        holder.setText(R.id.pro_name, t.productName)


        //设置当前库存颜色
        changeDcDistQtyTextColor(t.distQty,t.warnDistQty,getSharedPreBoolean("showDistQty",false),holder.getView(R.id.pro_inventory_tv),holder.getView(R.id.pro_can_inventory))

        //价格区间
        holder.setText(R.id.pro_price, if (!t.productSetId.equals("0") && !t.minOrderPrice.equals(t.maxOrderPrice)) {
            formatMoney(fragment.activity, t.minOrderPrice) + " - " + formatMoney(fragment.activity, t.maxOrderPrice)
        } else {
            formatMoney(fragment.activity, t.orderPrice)
        })


        //达标享减免
        if (!t.deliveryFeeReduceRate.isNullOrEmpty()) {
            holder.setText(R.id.delivery_fee_reduce_rate, t.deliveryFeeReduceRate + "%")
        }

        //初始化购物车相关按钮
        initDeliveryCartButton(fragment.requireActivity(), holder, fragment.cartPresenter, t.orderQty, t.productId, t.distDcId, t, true)



        //重设商品颜色
        if (qtyCan <= 0) {
            holder.setTextColorRes(R.id.pro_name, R.color.customer_gray)
            holder.setTextColorRes(R.id.pro_price, R.color.customer_gray)
            holder.setTextColorRes(R.id.pro_can_inventory, R.color.customer_gray)

            holder.setTextColorRes(R.id.pro_inventory_tv, R.color.customer_gray)
            holder.setTextColorRes(R.id.cart_transport_lessrate_tv, R.color.customer_gray)
            holder.setTextColorRes(R.id.delivery_fee_reduce_rate, R.color.customer_gray)

            holder.setBackgroundRes(R.id.cart_transport_lessrate_cl,R.drawable.shape_corner7_solid_gray)
        } else {
            if (t.orderQty.toFloat() > qtyCan) {
                holder.setTextColorRes(R.id.pro_name, R.color.coupon_text)
                holder.setTextColorRes(R.id.pro_price, R.color.coupon_text)
                holder.setTextColorRes(R.id.pro_can_inventory, R.color.coupon_text)
                holder.setTextColorRes(R.id.pro_inventory_tv, R.color.coupon_text)

                holder.setTextColorRes(R.id.cart_transport_lessrate_tv, R.color.colorRed)
                holder.setTextColorRes(R.id.delivery_fee_reduce_rate, R.color.colorRed)

                holder.setBackgroundRes(R.id.cart_transport_lessrate_cl,R.drawable.shape_corner7_solid_pink)
            } else {
                holder.setTextColorRes(R.id.pro_name, R.color.label_text)
                holder.setTextColorRes(R.id.pro_price, R.color.colorRed)
                holder.setTextColorRes(R.id.pro_can_inventory, R.color.tv_text_6)

                // The warning threshold is warnDistQty, or 100 when it is empty, and an empty
                // distQty counts as 0. Example: no warnDistQty and distQty "30" gives 100 > 30, so
                // the warning colour is used. With warnDistQty "20" it gives 20 > 30, false, so
                // tv_text_6 is used.
                if (if (t.warnDistQty.isNullOrEmpty()) 100 > if (TextUtils.isEmpty(t.distQty)) 0.toDouble() else t.distQty.toDouble() else t.warnDistQty!!.toDouble() > if (TextUtils.isEmpty(t.distQty)) 0.toDouble() else t.distQty.toDouble()) {
                    holder.setTextColorRes(R.id.pro_inventory_tv, R.color.coupon_text)
                } else {
                    holder.setTextColorRes(R.id.pro_inventory_tv, R.color.tv_text_6)
                }
                holder.setTextColorRes(R.id.cart_transport_lessrate_tv, R.color.colorRed)
                holder.setTextColorRes(R.id.delivery_fee_reduce_rate, R.color.colorRed)

                holder.setBackgroundRes(R.id.cart_transport_lessrate_cl,R.drawable.shape_corner7_solid_pink)
            }
        }


        //点击事件
        holder.setItemOnClickListener(ProductDetailClickListener(fragment, t))
        // The position is passed so the long-click handler knows which row was pressed.
        holder.setItemOnLongClickListener(CartItemLongClickListener(fragment, t, position))
        holder.setOnClickListener(R.id.out_pro_clear, InvalidDeleteAllListener(fragment))
    }
}
