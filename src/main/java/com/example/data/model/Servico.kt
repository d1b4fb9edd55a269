/*
 * Serializable record whose snake_case JSON keys parceiro_id and categoria_id map to camelCase
 * properties.
 */
package com.example.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The discount stays a String, so it is never parsed as a number.
 */
@Serializable
data class Servico(
    val id: String,
    @SerialName("parceiro_id") val parceiroId: String,
    @SerialName("categoria_id") val categoriaId: String,
    val procedimento: String,
    val desconto: String
)
