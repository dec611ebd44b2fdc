/*
 * Exposes the fragment's mDialog as a mutable property reference bound to one fragment instance.
 * Reflective reads and writes therefore reach the same field. Both get and set cast the stored
 * receiver back to DeliveryCartFragment.
 */
package com.erp.ccb.fragment.cart

import android.app.Dialog
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

class DeliveryCartMDialogReference(fragment: DeliveryCartFragment) :
    MutablePropertyReference0(fragment) {
    override fun get(): Any? {
        return (receiver as DeliveryCartFragment).mDialog
    }

    override fun set(value: Any?) {
        (receiver as DeliveryCartFragment).mDialog = value as Dialog
    }

    override val name: String
        get() = "mDialog"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(DeliveryCartFragment::class.java)
    }

    override fun getSignature(): String {
        return "getMDialog()Landroid/app/Dialog;"
    }

}
