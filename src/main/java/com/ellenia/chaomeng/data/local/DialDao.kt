/*
 * Room access to dial records, keyed by order id: insert, observe and delete.
 */
package com.ellenia.chaomeng.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Completable
import io.reactivex.Flowable

@Dao
interface DialDao {

    /**
     * REPLACE overwrites an existing row with the same orderId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDialRecord(dialogRecord: DialRecord): Completable

    /**
     * The Flowable emits again when the table changes, and emits nothing while no row matches.
     */
    @Query("SELECT * FROM DialRecord WHERE orderId = :orderId")
    fun getDialRecordById(orderId: String): Flowable<DialRecord>


    /**
     * This is not reactive, so call it off the main thread.
     */
    @Query("DELETE FROM DialRecord WHERE orderId = :orderId")
    fun deleteDialRecord(orderId: String)
}
