/*
 * Callback with four onClick overloads, each with an empty default body, so an implementer
 * overrides only the variants it needs.
 */
package com.erp.ccb.util

import android.app.Dialog
import android.widget.EditText

interface InputClickListener {
    //类型，返回的处理结果
    fun onClick(type:String,msg:String){

    }
    //  成功的提示内容
    fun onClick(msg : String){
    }
    // 返回结果，dialog进行关闭
    fun onClick(msg : String,dialog:Dialog){}

    //  实时输入，根据dialog获取当前edittext的内容
    fun onClick(msg : String,dialog:Dialog,editText:EditText){}

}
