/*
 * Serializable record of a dependent linked to a titular by titularId, with JSON keys mapped to
 * snake_case names.
 */
package com.example.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only titularId and nomeCompleto lack defaults, so decoding fails when either key is missing.
 */
@Serializable
data class DependenteSupabase(
    val id: String? = null,
    @SerialName("titular_id") val titularId: String,
    @SerialName("cpf_cnpj") val cpfCnpj: String? = null,
    @SerialName("nome_completo") val nomeCompleto: String,
    @SerialName("data_nascimento") val dataNascimento: String? = null,
    val parentesco: String? = null
)
