/*
 * Integer codes passed to Sort to choose which sort options it offers.
 */
@file:JvmName("SortKt")

package com.erp.ccb.business

// 排序类型, 传给 Sort 决定可选的排序项
const val SORT_TYPE_ONE = 0

const val SORT_TYPE_TWO = 1

const val SORT_TYPE_TWO1 = 2

const val SORT_TYPE_THREE = 3

const val SORT_TYPE_FOUR = 4

const val SORT_TYPE_FIVE = 5

const val SORT_TYPE_SIX = 6
