/*
 * A bound, mutable property reference to one ProFilterActivity's propertyList; get and set cast
 * the stored receiver and forward to that property.
 */
package com.erp.ccb.activity

import com.velvevo.erp.ccb.ProPropertyBean
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class PropertyListReference(activity: ProFilterActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? = (receiver as ProFilterActivity).propertyList
    /**
     * Because of erasure, the cast checks only for List at runtime, so elements of the wrong type
     * fail later, when they are read.
     */
    override fun set(value: Any?) {
        (receiver as ProFilterActivity).propertyList = value as List<ProPropertyBean>
    }

    override val name: String get() = "propertyList"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ProFilterActivity::class.java)
    override fun getSignature(): String = "getPropertyList()Ljava/util/List;"
}
