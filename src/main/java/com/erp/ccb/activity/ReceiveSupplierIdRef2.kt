/*
 * Exposes one activity's mSupplierId as a Kotlin mutable property reference. get and set go
 * straight to the field on the receiver, and name, owner and signature describe it as
 * DirectProDetail2Activity.getMSupplierId returning String.
 */
package com.erp.ccb.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * mSupplierId 的属性引用
 * @see DirectProDetail2Activity.mSupplierId
 */
class ReceiveSupplierIdRef2(receiver: DirectProDetail2Activity) :
        MutablePropertyReference0(receiver) {

    /**
     * Throws if mSupplierId has not yet been assigned, since the field is lateinit.
     */
    override fun get(): Any? {
        return (receiver as DirectProDetail2Activity).mSupplierId
    }

    /**
     * Casts the value to String. A null or non-String value throws.
     */
    override fun set(value: Any?) {
        (receiver as DirectProDetail2Activity).mSupplierId = value as String
    }

    override val name: String
        get() = "mSupplierId"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(DirectProDetail2Activity::class.java)
    }

    override fun getSignature(): String {
        return "getMSupplierId()Ljava/lang/String;"
    }
}
