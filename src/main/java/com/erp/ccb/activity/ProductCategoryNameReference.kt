/*
 * A bound, mutable property reference to one ProFilterActivity's productCategoryName; get and set
 * cast the stored receiver and forward to that property.
 */
package com.erp.ccb.activity

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ProductCategoryNameReference(activity: ProFilterActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? = (receiver as ProFilterActivity).productCategoryName
    override fun set(value: Any?) {
        (receiver as ProFilterActivity).productCategoryName = value as String
    }

    override val name: String get() = "productCategoryName"
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ProFilterActivity::class.java)
    /**
     * This is the JVM getter descriptor: the getter takes no arguments and returns
     * java.lang.String.
     */
    override fun getSignature(): String = "getProductCategoryName()Ljava/lang/String;"
}
