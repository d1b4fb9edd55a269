package com.example.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Both lists are kept as JSON text. Because id defaults to 1, each save overwrites one row.
 */
@Entity(tableName = "faturas_cache")
data class FaturasCacheEntity(
    @PrimaryKey
    val id: Int = 1, // Fixed singleton ID
    @ColumnInfo(name = "bloqueado")
    val bloqueado: Boolean,
    @ColumnInfo(name = "faturasAtrasadasJson")
    val faturasAtrasadasJson: String, // Serialized JSON list of Faturas
    @ColumnInfo(name = "faturasAVencerJson")
    val faturasAVencerJson: String // Serialized JSON list of Faturas
)
