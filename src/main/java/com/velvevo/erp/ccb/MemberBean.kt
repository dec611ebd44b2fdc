/*
 * Holds member account values as an immutable data class; fields named for amounts and dates are
 * Strings, while points and flags are Ints.
 */
package com.velvevo.erp.ccb

data class MemberBean(
    val payUpgradeAmount: String,
    val renewalAmount: String,
    val rewardPoints: Int,
    val isPlusMember: Int,
    val maturityDate: String,
    val points: Int,
    val name: String,
    val changePoint: Int,
    val changeTime: String,
    val relaCode: String,
    val direction: Int,
    val amount: String,
    val createTime: String,
    val fullPoint: Int,
    val pointPrice: Int
)
