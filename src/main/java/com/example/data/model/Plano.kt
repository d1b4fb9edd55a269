/*
 * Serializable plan record whose snake_case JSON keys map to camelCase properties through
 * SerialName.
 */
package com.example.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to true and 5, but an explicit JSON null stays null.
 */
@Serializable
data class Plano(
    val id: String,
    @SerialName("codigo_referencia")
    val codigoReferencia: String? = null,
    val nome: String,
    val ativo: Boolean? = true,
    @SerialName("limite_dependentes")
    val limiteDependentes: Int? = 5
)
