/*
 * Room row that stores one timestamp per order, with orderId as the primary key.
 */
package com.ellenia.chaomeng.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class DialRecord(
    @PrimaryKey
    val orderId: String,
    val timestamp: Long
)
