package com.erp.ccb.activity.mine.customer

import com.velvevo.erp.ccb.ProviderUserBean
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound mutable reference to SupplierAddActivity.providerUsersList
internal class ProviderUsersListReference(activity: SupplierAddActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as SupplierAddActivity).providerUsersList
    }

    /**
     * The cast throws ClassCastException if anything other than a list is assigned (its elements are not checked).
     */
    override fun set(value: Any?) {
        (receiver as SupplierAddActivity).providerUsersList = value as List<ProviderUserBean>
    }

    override val name: String
        get() = "providerUsersList"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(SupplierAddActivity::class.java)
    }

    override fun getSignature(): String {
        // JVM getter signature; it must stay in step with getName and the property's List type.
        return "getProviderUsersList()Ljava/util/List;"
    }
}
