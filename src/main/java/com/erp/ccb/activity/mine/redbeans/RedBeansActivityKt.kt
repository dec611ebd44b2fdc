/*
 * Holds the intent extra key that RedBeansActivity reads the point balance from.
 */
@file:JvmName("RedBeansActivityKt")

package com.erp.ccb.activity.mine.redbeans

const val BUNDLE_MEMBER_BEANS="points"
