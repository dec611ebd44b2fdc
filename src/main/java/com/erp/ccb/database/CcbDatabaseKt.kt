/*
 * Lazily builds the Room database file named "ccb" on the first call and returns that same
 * instance on every later call.
 */
@file:JvmName("CcbDatabaseKt")

package com.erp.ccb.database

import android.content.Context

import androidx.room.Room

import com.velvevo.pub.util.PUBLIC_APPLICATION

private var CCB_DATABASE: CcbDatabase? = null

fun getCcbDatabase(): CcbDatabase {
    if (CCB_DATABASE == null) {
        CCB_DATABASE = Room.databaseBuilder(PUBLIC_APPLICATION as Context, CcbDatabase::class.java, "ccb").build()
    }
    return CCB_DATABASE!!
}
