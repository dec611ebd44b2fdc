/*
 * Validates the return form and submits it. Each failed check shows a toast or dialog and returns
 * before any request is made. Each photo group becomes a JSON object holding its id and image
 * URLs. The request goes to the save or update endpoint, and the success callback either opens the
 * check-info page or refreshes lists and goes back.
 */
package com.erp.ccb.activity.mine.returns.del

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.velvevo.pub.util.createMsgDialog
import com.velvevo.pub.util.jumpNewPageAndFinish
import com.velvevo.pub.util.notifyReceivers
import com.velvevo.pub.util.showToast
import com.alibaba.fastjson.JSON
import com.belteno.ccb.R
import org.json.JSONArray
import org.json.JSONObject

internal class ReturnSubmitClickListener(private val activity: DelReturnInputReasonActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // Checks run in order and only the first failure is reported; the amount check applies
        // only when returnType is "1".
        when {
            activity.returnType.isNullOrEmpty() -> {
                showToast("请选择售后类型！")
                return
            }
            activity.reasonId.isNullOrEmpty() -> {
                showToast("请选择售后原因！")
                return
            }
            activity.list.isEmpty() -> {
                showToast("请添加申请售后商品！")
                return
            }
            activity.returnType == "1" -> {//补偿方式
                //判断补偿金额，不填按0处理
                var price = activity.findViewById<EditText>(R.id.order_return_amount).text.toString().trim()
                price = if (price.isEmpty())
                    "0"
                else
                    price

                // Text that does not parse counts as 0.0, so "abc" and "-5" are both rejected
                // while "0.01" passes.
                if ((price.toDoubleOrNull() ?: 0.0) <= 0) {//价格小于等于0不能提交
                    showToast("补偿金额必须大于0")
                    return
                }
            }
        }
        //图片列表
        var imgArray: JSONArray? = null
        try {
            imgArray = JSONArray()
            for (photo in activity.ReasonUploadPhotoList) {// 循环原因
                val obj = JSONObject()
                obj.put("id", photo!!.id)
                val map = photo.imgUrlArrayMap
                val minNum = photo.minNum
                // When a group requires images and has a non-empty example, the entry keyed
                // "<id>,0" is removed first, so it is neither sent nor counted toward minNum.
                if (map != null && map.size > 0 && minNum != null && minNum.toInt() > 0) {
                    //删除"例:"标题信息
                    val example = photo.example
                    if (!example.isNullOrEmpty()) {
                        map.remove(photo.id + ",0")
                    }
                }
                if (map != null && map.size > 0) {
                    val imgUrlArray = ArrayList<String>(map.values)
                    obj.put("imgUrlList", JSONArray(JSON.toJSONString(imgUrlArray)))
                } else {
                    obj.put("imgUrlList", JSONArray())
                }
                imgArray.put(obj)
                // The minimum is checked after the group is added; for example, minNum 3 with 2
                // remaining URLs shows the dialog and nothing is submitted.
                if (minNum != null && minNum.toInt() > 0 && map!!.size < minNum.toInt()) {
                    createMsgDialog(activity, "温馨提示", "请在“" + photo.name + "”中上传照片！", false)
                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //新建或修改售后单
        val url: String
        // A null or empty returnId selects the save endpoint; any other value selects the update
        // endpoint for that return.
        if (activity.returnId.isNullOrEmpty()) {
            url = "https://appapi.shop.example/salesReturn/oc/dc/save"
        } else {
            url = "https://appapi.shop.example/salesReturn/oc/dc/updateReturn"
        }
        // The raw amount text is sent, not the value defaulted to "0" during validation.
        activity.mReturnPresenter.delReturnSaveApprove(url,
                activity.orderId,
                activity.returnId,
                activity.list,
                activity.returnType,
                activity.reasonId,
                imgArray.toString(),
                activity.findViewById<EditText>(R.id.return_input_msg).text.toString(),
                activity.findViewById<EditText>(R.id.order_return_amount).text.toString()) {
            // For a new return, the callback's string is passed as returnId to the check-info
            // page, which replaces this activity.
            if (activity.returnId.isNullOrEmpty()) {
                activity.setResult(Activity.RESULT_OK, Intent())
                notifyReceivers("finishCurrentActivity")
                notifyReceivers("NOTIFY_MEMBER_VERIFY")
                notifyReceivers("change_order_list", type = 4)
                notifyReceivers("change_order_detail")
                val bundle = Bundle().apply {
                    putString("returnId", it)
                }
                jumpNewPageAndFinish(activity, DelReturnCheckInfoActivity::class.java, bundle)
            } else {
                activity.setResult(Activity.RESULT_OK, Intent())
                notifyReceivers("NOTIFY_RETURN_TRANSPORT_ADD")//通知列表刷新
                notifyReceivers("NOTIFY_CHANGE_RETURN_SALSES_LIST")//通知列表刷新
                activity.clickBack()
            }
        }
    }
}
