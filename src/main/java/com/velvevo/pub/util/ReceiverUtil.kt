package com.velvevo.pub.util

import android.os.Handler
import android.os.Looper

/**
 * Everything that currently listens: live activities and fragments of the app, and the views
 * that registered themselves.
 */
private val receivers = mutableListOf<Receiver>()

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

fun registerReceivers(receiver: Receiver) {
    if (!receivers.contains(receiver)) receivers.add(receiver)
}

fun removeReceivers(receiver: Receiver) {
    receivers.remove(receiver)
}

@JvmName("registerReceiversOf")
fun Receiver.registerReceivers() = registerReceivers(this)

@JvmName("removeReceiversOf")
fun Receiver.removeReceivers() = removeReceivers(this)

/**
 * Tells every registered receiver, in registration order, on the main thread (at once when called
 * there, else posted): receive(name, list, orderQty, type, dcId), then receive(name, dcId). type is the notification's
 * number (-1 when none) and dcId its payload, whatever the notification carries. A receiver that
 * unregisters meanwhile is still told this time.
 */
fun notifyReceivers(name: String, list: List<String>? = null, orderQty: String? = "", type: Int = -1, dcId: Any? = null) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
        mainHandler.post { notifyReceivers(name, list, orderQty, type, dcId) }
        return
    }
    for (receiver in receivers.toList()) {
        receiver.receive(name, list, orderQty ?: "", type, dcId)
        receiver.receive(name, dcId)
    }
}

@JvmName("notifyReceiversOf")
fun String.notifyReceivers(list: List<String>? = null, orderQty: String? = "", type: Int = -1, dcId: Any? = null) =
    notifyReceivers(this, list, orderQty, type, dcId)
