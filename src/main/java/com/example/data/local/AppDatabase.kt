/*
 * Declares the Room database at schema version 2 holding both cache tables, reached through one
 * DAO.
 */
package com.example.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        PerfilCacheEntity::class,
        FaturasCacheEntity::class
    ],
    version = 2,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun cacheDao(): CacheDao
}
