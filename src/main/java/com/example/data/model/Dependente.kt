/*
 * An immutable, serializable record of five string fields.
 */
package com.example.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Three properties use snake_case JSON keys through SerialName, while id and parentesco keep their
 * Kotlin names.
 */
@Serializable
data class Dependente(
    val id: String,
    @SerialName("cpf_cnpj") val cpfCnpj: String,
    @SerialName("nome_completo") val nomeCompleto: String,
    @SerialName("data_nascimento") val dataNascimento: String,
    val parentesco: String
)
