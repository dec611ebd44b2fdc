/*
 * A bound, mutable property reference to one ProFilterActivity's start field; get and set cast the
 * stored receiver and forward to that property.
 */
package com.erp.ccb.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class StartTimeReference(activity: ProFilterActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? = (receiver as ProFilterActivity).start
    override fun set(value: Any?) {
        (receiver as ProFilterActivity).start = value as String
    }

    override val name: String get() = "start"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ProFilterActivity::class.java)
    override fun getSignature(): String = "getStart()Ljava/lang/String;"
}
