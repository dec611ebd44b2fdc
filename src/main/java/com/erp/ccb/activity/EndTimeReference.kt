/*
 * A bound, mutable property reference to the end field of one ProFilterActivity; get and set cast
 * the stored receiver and forward to that property.
 */
package com.erp.ccb.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class EndTimeReference(activity: ProFilterActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? = (receiver as ProFilterActivity).end
    /**
     * A null or non-String value makes the cast throw.
     */
    override fun set(value: Any?) {
        (receiver as ProFilterActivity).end = value as String
    }

    override val name: String get() = "end"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ProFilterActivity::class.java)
    override fun getSignature(): String = "getEnd()Ljava/lang/String;"
}
