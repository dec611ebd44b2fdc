/*
 * Callback contract through which CustomerPresenter delivers decoded results. Every method has an
 * empty default body, so a screen overrides only the callbacks for the requests it actually sends.
 */
package com.velvevo.erp.ccb

import com.velvevo.pub.BaseView
import com.velvevo.pub.bean.PageDataBean

interface CustomerView : BaseView {

    fun customerListSuccess(pageDataBean: PageDataBean<CustomerBean>)
        {}
    fun customerSubListSuccess(pageDataBean: PageDataBean<CustomerBean>)
        {}
    /**
     * Fed by both myCcustomerUserList and customerUserList.
     */
    fun customerManagerListSuccess(pageDataBean: PageDataBean<CustomerBean>)
    {}

    /**
     * customerAdd, customerUpdate, supplierAdd and supplierUpdate all report success here, with no
     * payload.
     */
    fun customerAddSuccess()
        {}
    fun customerManagerAddSuccess()
    {}
    fun customeDetailSuccess(customerBean: CustomerBean) {}
    fun customeSubDetailSuccess(customerBean: CustomerBean) {}

    fun customerManagerDetailSuccess(customerBean: CustomerBean) {}
    fun myCusMngAddSuccess()
    {}
    fun myCusMngDetailSuccess(customerBean: CustomerBean) {}

    fun SupplierrListSuccess(providerUserList: List<SupplierBean>)
        {}

    fun CustomerSelectSuccess(providerUserList: List<CustomerUserBean>)
        {}
    fun ProviderUserListSuccess(providerUserList: List<ProviderUserBean>)
        {}
    /**
     * Declared with MutableList, as is CcbRolesListSuccess, while the other list callbacks take
     * List.
     */
    fun SubCustomerListSuccess(providerUserList: MutableList<SubCustomerBean>)
        {}
    fun CcbRolesListSuccess(providerUserList: MutableList<CcbRolesBean>)
        {}

    fun FunctionListSuccess(providerUserList: List<FunctionBean>)
        {}
}
