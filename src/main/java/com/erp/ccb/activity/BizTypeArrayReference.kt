/*
 * A bound, mutable property reference to one ProFilterActivity's bizTypeArray, for use as an
 * expression like activity::bizTypeArray; get and set cast the stored receiver and forward to that
 * property.
 */
package com.erp.ccb.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class BizTypeArrayReference(activity: ProFilterActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? = (receiver as ProFilterActivity).bizTypeArray
    /**
     * A value that is not an Array<String>, or null, makes the cast throw.
     */
    override fun set(value: Any?) {
        (receiver as ProFilterActivity).bizTypeArray = value as Array<String>
    }

    override val name: String get() = "bizTypeArray"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ProFilterActivity::class.java)
    override fun getSignature(): String = "getBizTypeArray()[Ljava/lang/String;"
}
