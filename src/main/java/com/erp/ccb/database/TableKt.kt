/*
 * Compile-time names for the search history table and its date column, used by annotations.
 */
@file:JvmName("TableKt")

package com.erp.ccb.database

const val TABLE_SEARCH_HISTORY = "search_history"
const val TABLE_SEARCH_HISTORY_DATE = "date"
