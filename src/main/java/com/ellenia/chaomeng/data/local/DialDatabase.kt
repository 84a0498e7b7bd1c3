/*
 * One Room database for dial records, shared across the process through getInstance.
 */
package com.ellenia.chaomeng.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [DialRecord::class], version = 1, exportSchema = false)
abstract class DialDatabase : RoomDatabase() {
    abstract fun dialDao(): DialDao
    companion object {
        /**
         * Volatile, so other threads see the instance once it is written.
         */
        @Volatile
        private var INSTANCE: DialDatabase? = null
        fun getInstance(context: Context): DialDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }

        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(context.applicationContext,
                DialDatabase::class.java, "Delivery.db")
                .build()
    }
}
