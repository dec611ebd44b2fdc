/*
 * Mutable property reference bound to one OrderCashActivity's timeOutDialog. get and set read and
 * write that field on the bound activity, with set casting to Dialog. name, owner and signature
 * describe the property for Kotlin reflection.
 */
package com.erp.ccb.activity.mine.order

import android.app.Dialog
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class OrderCashTimeOutDialogReference(orderCashActivity:OrderCashActivity): MutablePropertyReference0(orderCashActivity){
    override fun get(): Any? = (this.receiver as OrderCashActivity).timeOutDialog

    override val name: String get() = "timeOutDialog"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(OrderCashActivity::class.java)

    override fun set(value: Any?) {
        (this.receiver as OrderCashActivity).timeOutDialog = value as Dialog
    }

    override fun getSignature(): String  = "getTimeOutDialog()Landroid/app/Dialog;"
}
