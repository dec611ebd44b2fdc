package com.erp.ccb.activity.mine.customer

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound mutable reference to SupplierAddActivity.providerUsersList
internal class ProviderUsersListReference(activity: SupplierAddActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as SupplierAddActivity).providerUsersList
    }

    /**
     * The cast to List<*> throws ClassCastException if anything other than a list is assigned.
     */
    override fun set(value: Any) {
        (receiver as SupplierAddActivity).providerUsersList = value as List<*>
    }

    override fun getName(): String {
        return "providerUsersList"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(SupplierAddActivity::class.java)
    }

    override fun getSignature(): String {
        // JVM getter signature; it must stay in step with getName and the property's List type.
        return "getProviderUsersList()Ljava/util/List;"
    }
}
