/*
 * Room entity for one search history row: the searched text and a millisecond timestamp in the
 * "date" column.
 */
package com.erp.ccb.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = TABLE_SEARCH_HISTORY)
data class SHistoryTable(
        @PrimaryKey(autoGenerate = true) var id: Int = 0,
        var content: String,
        @ColumnInfo(name = TABLE_SEARCH_HISTORY_DATE) var data: Long
)
