/*
 * Declares the Room database that holds the search history table and exposes its DAO.
 */
package com.erp.ccb.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [SHistoryTable::class], version = 1, exportSchema = false)
abstract class CcbDatabase : RoomDatabase() {
    abstract fun sHistoryDao(): SHistoryDao
}
