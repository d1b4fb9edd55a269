/*
 * Decodes a partner row, mapping the column cidade_id to cidadeId, and pairs a partner with its
 * list of services.
 */
package com.example.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Parceiro(
    val id: String,
    val nome: String,
    val endereco: String,
    val telefone: String,
    @SerialName("cidade_id") val cidadeId: String
)

data class ParceiroComServicos(
    val parceiro: Parceiro,
    val servicos: List<Servico>
)
