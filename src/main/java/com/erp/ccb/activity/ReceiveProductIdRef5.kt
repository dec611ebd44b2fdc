/*
 * Exposes one activity's mProductId as a Kotlin mutable property reference. get and set go
 * straight to the field on the receiver, and name, owner and signature describe it as
 * DirectProDetail2Activity.getMProductId returning String.
 */
package com.erp.ccb.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * 接受productId
 * @see DirectProDetail2Activity.mProductId
 */
class ReceiveProductIdRef5(receiver: DirectProDetail2Activity) :
        MutablePropertyReference0(receiver) {

    /**
     * Throws if mProductId has not been assigned, since the field is lateinit.
     */
    override fun get(): Any? {
        return (receiver as DirectProDetail2Activity).mProductId
    }

    /**
     * Casts the value to String. A null or non-String value throws.
     */
    override fun set(value: Any?) {
        (receiver as DirectProDetail2Activity).mProductId = value as String
    }

    override val name: String
        get() = "mProductId"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(DirectProDetail2Activity::class.java)
    }

    override fun getSignature(): String {
        return "getMProductId()Ljava/lang/String;"
    }
}
