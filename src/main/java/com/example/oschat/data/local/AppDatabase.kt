/*
 * Declares the Room database over the conversation and message entities at schema version 3 and
 * gives every caller one shared instance through getInstance, from which the two DAOs are
 * obtained.
 */
package com.example.oschat.data.local

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.example.oschat.data.local.dao.ConversationDao
import com.example.oschat.data.local.dao.MessageDao
import com.example.oschat.data.local.entity.ConversationEntity
import com.example.oschat.data.local.entity.MessageEntity

@Database(
    entities = [
        ConversationEntity::class,
        MessageEntity::class,
    ],
    version = 3,
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun messageDao(): MessageDao
    abstract fun conversationDao(): ConversationDao

    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null

        /**
         * This uses double-checked locking. The first read of the volatile INSTANCE avoids the
         * lock once a database exists, and the second read inside the lock keeps two racing
         * threads from building two databases. The application context is used so that the
         * singleton keeps no activity alive.
         */
        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room
                    .databaseBuilder(
                        context.applicationContext,
                        AppDatabase::class.java,
                        "os_chat_database.db",
                    )
                    // Drop and recreate on any schema mismatch; the local data is only a cache.
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
    }
}
