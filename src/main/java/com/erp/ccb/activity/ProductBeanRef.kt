package com.erp.ccb.activity

import com.velvevo.erp.ccb.ProductBean
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * mProductBean 的属性引用
 * @see DirectProDetail2Activity.mProductBean
 */
class ProductBeanRef(receiver: DirectProDetail2Activity) :
        MutablePropertyReference0(receiver) {

    override fun get(): Any? {
        return (receiver as DirectProDetail2Activity).mProductBean
    }

    /**
     * The property is lateinit, so null cannot be set: null, like a value that is not a
     * ProductBean, makes the cast throw.
     */
    override fun set(value: Any?) {
        (receiver as DirectProDetail2Activity).mProductBean = value as ProductBean
    }

    override val name: String
        get() = "mProductBean"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(DirectProDetail2Activity::class.java)
    }

    /**
     * This descriptor has to follow the property's type if it changes.
     */
    override fun getSignature(): String {
        return "getMProductBean()Lcom/velvevo/erp/ccb/ProductBean;"
    }
}

/**
 * A property reference; each get() returns the activity's product bean as it is then.
 */
private val productBeanRef = Product2Activity::mProductBean
