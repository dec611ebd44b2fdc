package com.erp.ccb.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface SHistoryDao {
    /**
     * Newest first, by the date column.
     */
    @Query("SELECT * FROM search_history ORDER BY date DESC")
    fun getAll(): List<SHistoryTable>

    /**
     * With id 0 Room generates a new key, so REPLACE acts only on a reused nonzero id. Returns the row's key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(history: SHistoryTable): Long

    @Update
    fun update(history: SHistoryTable)

    /**
     * Room matches rows by primary key id alone.
     */
    @Delete
    fun delete(history: SHistoryTable)

    @Delete
    fun deleteAll(list: List<SHistoryTable>)
}
