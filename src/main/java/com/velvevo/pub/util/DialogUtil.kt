package com.velvevo.pub.util

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velvevo.oss.R

/**
 * Shows a message with a 确定 button; a 取消 button is added when a cancel or confirm listener is
 * given. Either button runs its listener (if any) and closes the dialog. cancelable says whether
 * back and a tap outside close it too. Without a context (a fragment no longer attached) nothing
 * is shown and null is returned.
 */
fun createMsgDialog(
    context: Context?,
    title: String,
    message: String,
    cancelable: Boolean = true,
    cancel: View.OnClickListener? = null,
    listener: View.OnClickListener? = null
): Dialog? {
    if (context == null) return null
    val view = LayoutInflater.from(context).inflate(R.layout.pub_dialog_msg, null)
    val dialog = AlertDialog.Builder(context).setView(view).create()
    view.findViewById<TextView>(R.id.pub_dialog_title).text = title
    view.findViewById<TextView>(R.id.pub_dialog_message).text = message
    val cancelButton = view.findViewById<TextView>(R.id.pub_dialog_cancel)
    if (cancel == null && listener == null) {
        cancelButton.visibility = View.GONE
    } else {
        cancelButton.setOnClickListener {
            cancel?.onClick(it)
            dialog.dismiss()
        }
    }
    view.findViewById<TextView>(R.id.pub_dialog_confirm).setOnClickListener {
        listener?.onClick(it)
        dialog.dismiss()
    }
    dialog.setCancelable(cancelable)
    dialog.setCanceledOnTouchOutside(cancelable)
    dialog.show()
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    return dialog
}

@JvmName("createMsgDialogOn")
fun Context.createMsgDialog(
    title: String,
    message: String,
    cancelable: Boolean = true,
    cancel: View.OnClickListener? = null,
    listener: View.OnClickListener? = null
): Dialog? = createMsgDialog(this, title, message, cancelable, cancel, listener)

/**
 * The loading dialog the network callbacks show while a request runs: the
 * PUBLIC_NETWORK_ANIM_RES animation on a transparent window. It is created hidden. Without a
 * context it belongs to the newest live activity.
 */
fun createNetworkDialog(context: Context?): Dialog {
    val owner = context ?: activityStack.last()
    val view = LayoutInflater.from(owner).inflate(R.layout.pub_dialog_network, null)
    val image = view.findViewById<ImageView>(R.id.pub_network_anim)
    image.setBackgroundResource(PUBLIC_NETWORK_ANIM_RES)
    val dialog = Dialog(owner)
    dialog.setContentView(view)
    dialog.setCanceledOnTouchOutside(false)
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    dialog.setOnShowListener { (image.background as? AnimationDrawable)?.start() }
    dialog.setOnDismissListener { (image.background as? AnimationDrawable)?.stop() }
    return dialog
}

fun createNetworkDialog(view: View): Dialog = createNetworkDialog(view.context)

@JvmName("createNetworkDialogOn")
fun Context.createNetworkDialog(): Dialog = createNetworkDialog(this)

/**
 * Puts the dialog at the bottom, full width, sliding in from below.
 */
fun setBottomDialogAttributes(dialog: Dialog) {
    val window = dialog.window ?: return
    window.setGravity(Gravity.BOTTOM)
    window.decorView.setPadding(0, 0, 0, 0)
    window.setBackgroundDrawableResource(android.R.color.transparent)
    window.setWindowAnimations(R.style.PubDialogStyle_Bottom)
    val lp = window.attributes
    lp.width = WindowManager.LayoutParams.MATCH_PARENT
    lp.height = WindowManager.LayoutParams.WRAP_CONTENT
    window.attributes = lp
}
