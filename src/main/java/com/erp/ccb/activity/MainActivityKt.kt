/*
 * A top-level mutable flag, false until assigned, that any code in the process can read or set.
 */
package com.erp.ccb.activity

var MAIN_ACTIVITY_IS_ACTIVE = false
