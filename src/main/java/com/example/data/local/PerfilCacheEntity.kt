package com.example.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The cached profile; its dependents are kept as JSON text.
 */
@Entity(tableName = "perfil_cache")
data class PerfilCacheEntity(
    @PrimaryKey
    val id: String,
    val isTitular: Boolean,
    val nomeCompleto: String,
    val cpfCnpj: String,
    val codigoClienteOmie: Long,
    val planoNome: String,
    val limiteDependentes: Int,
    val primeiroAcesso: Boolean,
    val dependentesJson: String
)
