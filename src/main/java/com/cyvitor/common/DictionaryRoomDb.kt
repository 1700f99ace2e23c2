/*
 * Declares the Room database over six entity tables at schema version 3 and hands out one shared
 * instance, whose DAO accessors DbGetData uses.
 */
package com.cyvitor.common

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Word::class, PC::class,
    sounds::class,morepics::class,cty::class,loc::class],
    version = 3,exportSchema = false)

abstract class DictionaryRoomDb :RoomDatabase() {

    abstract fun wordDao(): WordDao
    abstract fun pcDao(): PCDao
    abstract fun soundDao(): SoundDao
    abstract fun morepicsDao(): MorePicsDao
    abstract fun ctyDao():CtyDao
    abstract fun wordLDao(): WLocDao

    companion object {
        @Volatile
        private var INSTANCE: DictionaryRoomDb? = null
        fun getDatabase(context: Context): DictionaryRoomDb {
            // The unsynchronized read of the volatile INSTANCE is the fast path, and the second
            // check inside synchronized stops two threads from both building a database.
            return INSTANCE ?: synchronized(this) {
                // On first creation the file is copied from the bundled asset; when the stored
                // version differs and no migration exists, Room drops and recreates the tables.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    DictionaryRoomDb::class.java,
                    "WLife.db"
                ).createFromAsset("databases/dictionaryRM.db")
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }

    }
}
