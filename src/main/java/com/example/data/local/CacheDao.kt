/*
 * Treats each table as a single-row cache: the profile row has id 'local' and the invoice status
 * row has id 1. Saves replace any existing row with that key, reads return null when the row is
 * absent, and the Flow variants re-emit whenever the table changes.
 */
package com.example.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CacheDao {
    @Query("SELECT * FROM perfil_cache WHERE id = 'local' LIMIT 1")
    suspend fun getPerfil(): PerfilCacheEntity?

    @Query("SELECT * FROM perfil_cache WHERE id = 'local' LIMIT 1")
    fun getPerfilFlow(): Flow<PerfilCacheEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun savePerfil(perfil: PerfilCacheEntity)

    @Query("DELETE FROM perfil_cache WHERE id = 'local'")
    suspend fun clearPerfil()

    @Query("SELECT * FROM faturas_cache WHERE id = 1 LIMIT 1")
    suspend fun getFaturasStatus(): FaturasCacheEntity?

    @Query("SELECT * FROM faturas_cache WHERE id = 1 LIMIT 1")
    fun getFaturasStatusFlow(): Flow<FaturasCacheEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveFaturasStatus(status: FaturasCacheEntity)

    @Query("DELETE FROM faturas_cache WHERE id = 1")
    suspend fun clearFaturasStatus()

    /**
     * Deletes every row in perfil_cache whatever its id; faturas_cache is not touched here.
     */
    @Query("DELETE FROM perfil_cache")
    suspend fun clearAll()
}
