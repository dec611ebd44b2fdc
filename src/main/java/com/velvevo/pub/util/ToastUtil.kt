/*
 * Shows toasts from the shared PUBLIC_APPLICATION context: a centered custom text toast, a plain
 * toast from a string resource, and a centered image toast marking a collection change.
 */
package com.velvevo.pub.util

import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.velvevo.pub.R

fun showToast(msg: String) {
    // A plain Toast: the custom view set below shows the message through toast_name in dialog_toast.
    val toast = Toast(PUBLIC_APPLICATION)
    toast.duration = Toast.LENGTH_LONG
    // A null parent means the layout_* attributes on the layout's root are ignored.
    val view = LayoutInflater.from(PUBLIC_APPLICATION).inflate(R.layout.dialog_toast, null)
    view.findViewById<TextView>(R.id.toast_name).text =msg
    toast.view = view
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
}

/**
 * i is a string resource id, and this toast keeps the default placement and view.
 */
fun showToast(i:Int){
    Toast.makeText(PUBLIC_APPLICATION,i, Toast.LENGTH_LONG).show()
}

/**
 * As a var, reassigning it changes what later showCollectionToast calls display, since each call
 * reads it when it runs.
 */
var PUBLIC_DRAWABLE_COLLECTION_OK = R.drawable.pub_toast_collection_ok

var PUBLIC_DRAWABLE_COLLECTION_CANCEL = R.drawable.pub_toast_collection_cancel

fun showCollectionToast(flag:Boolean){

    val view = LayoutInflater.from(PUBLIC_APPLICATION).inflate(R.layout.pub_toast_collection, null)
    val imageView = view.findViewById<ImageView>(R.id.imageView)
    val toast = Toast(PUBLIC_APPLICATION)
    toast.view = view
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.duration = Toast.LENGTH_SHORT
    // true shows the OK image and false the cancel image.
    if(flag)  {imageView.setImageResource(PUBLIC_DRAWABLE_COLLECTION_OK)}else imageView.setImageResource(PUBLIC_DRAWABLE_COLLECTION_CANCEL)
    toast.show()

}
