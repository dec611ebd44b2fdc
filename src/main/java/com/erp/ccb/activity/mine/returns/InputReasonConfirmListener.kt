/*
 * Handles the submit button of the input screen. It checks type, reason, products and, for type
 * "1", a positive amount, stopping with a toast at the first gap. It then turns each voucher
 * module into an object with its id and image URLs, stops with a dialog when a module has fewer
 * images than its minNum, and sends everything through the activity's presenter. A new request
 * then opens the check-info screen for the returned id; an update notifies listeners and goes
 * back.
 */
package com.erp.ccb.activity.mine.returns

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.alibaba.fastjson.JSON
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.jumpNewPageAndFinish
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.showToast
import com.belteno.ccb.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * 提交申请售后
 */
internal class InputReasonConfirmListener(private val activity: DirReturnInputReasonActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // Checks run in this order and stop at the first failure, each with its own toast.
        if (activity.returnType.isNullOrEmpty()) {
            showToast("请选择售后类型！")
            return
        }
        if (activity.reasonId.isNullOrEmpty()) {
            showToast("请选择售后原因！")
            return
        }
        if (activity.list.isEmpty()) {
            showToast("请添加申请售后商品！")
            return
        }
        if (activity.returnType == "1") {//该类型必须输入补偿金额
            val orderReturnAmount = activity.findViewById<EditText>(R.id.order_return_amount)
            // An empty field counts as "0", and text that cannot be parsed counts as 0.0, so both
            // are refused.
            val price = orderReturnAmount.text.toString().trim().takeUnless {
                it.isEmpty()
            } ?: "0"
            if ((price.toDoubleOrNull() ?: 0.0) <= 0) {
                showToast("补偿金额必须大于0")
                return
            }
        }
        val array = JSONArray()
        try {
            for (info in activity.ReasonUploadPhotoList) {
                val obj = JSONObject()
                obj.put("id", info.id)

                // The example entry under "id,0" is dropped only when minNum is above 0 and an
                // example exists. This changes the activity's map, and the change stays even if
                // this click stops later.
                if (info.imgUrlArrayMap != null && info.imgUrlArrayMap.size > 0//上传图片的URL集合
                        && info.minNum != null && info.minNum.toInt() > 0//min限制张数 > 0张
                        && !info.example.isNullOrEmpty()) {//示例图片URL不为空
                    info.imgUrlArrayMap.remove(info.id + ",0")//需要移除示例图片，只需要上传的图片就可以了。
                }
                if (info.imgUrlArrayMap != null && info.imgUrlArrayMap.size > 0) {//上传图片的URL集合
                    // URLs are sent in the map's insertion order.
                    val photoUrlList = ArrayList<Any>(info.imgUrlArrayMap.values)
                    obj.put("imgURL", JSONArray(JSON.toJSONString(photoUrlList)))
                } else {
                    obj.put("imgURL", JSONArray())
                }

                array.put(obj)

                // The count is taken after the example was removed. A shortfall returns from
                // onClick, so nothing is sent.
                if (info.minNum != null && info.minNum.toInt() > 0//min限制张数 > 0张
                        && info.imgUrlArrayMap.size < info.minNum.toInt()) {
                    createMsgDialog(activity, "温馨提示", "请在“" + info.name + "”中上传照片！", false)
                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // An empty returnId selects the save endpoint; otherwise the update endpoint is used.
        val url = if (activity.returnId.isNullOrEmpty())
            "http://appapi.shop.example/salesReturn/saveApprove/"
        else
            "http://appapi.shop.example/salesReturn/updateReturnOrder/"
        activity.mReturnPresenter.dsReturnSaveApprove(url, activity.orderId, activity.returnId, activity.list,
                activity.returnType, activity.reasonId, array.toString(),
                activity.findViewById<EditText>(R.id.return_input_msg).text.toString(),
                activity.findViewById<EditText>(R.id.order_return_amount).text.toString()) {
            if (activity.returnId.isNullOrEmpty()) {
                activity.setResult(Activity.RESULT_OK, Intent())
                "finishCurrentActivity".notifyReceivers()
                "NOTIFY_MEMBER_VERIFY".notifyReceivers()
                "change_order_list".notifyReceivers(type = 4)
                "change_order_detail".notifyReceivers()
                // it is the id returned by the save call; the check-info screen opens with it and
                // this screen finishes.
                val bundle = Bundle().apply {
                    putString(BUNDLE_DIR_RETURN_ID, it)
                }
                jumpNewPageAndFinish(activity, DirReturnCheckInfoActivity::class.java, bundle)
            } else {
                activity.setResult(Activity.RESULT_OK, Intent())
                "NOTIFY_RETURN_TRANSPORT_ADD".notifyReceivers()
                NOTIFY_CHANGE_RETURN_SALSES_LIST.notifyReceivers()
                activity.clickBack()
            }
        }
    }
}
