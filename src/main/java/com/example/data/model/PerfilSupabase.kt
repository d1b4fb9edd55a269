/*
 * Holds a profile record decoded with kotlinx.serialization, mapping snake_case keys onto
 * properties and nesting its plan and dependents.
 */
package com.example.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if id, codigoClienteOmie, cpfCnpj or razaoSocial is absent; primeiroAcesso
 * becomes true only when missing, not when null.
 */
@Serializable
data class PerfilSupabase(
    val id: String,
    @SerialName("user_id") val userId: String? = null,
    @SerialName("codigo_cliente_omie") val codigoClienteOmie: Long,
    @SerialName("cpf_cnpj") val cpfCnpj: String,
    @SerialName("razao_social") val razaoSocial: String,
    @SerialName("nome_fantasia") val nomeFantasia: String? = null,
    @SerialName("plano_id") val planoId: String? = null,
    @SerialName("primeiro_acesso") val primeiroAcesso: Boolean? = true,
    val email: String? = null,
    val planos: Plano? = null,
    val dependentes: List<DependenteSupabase> = emptyList()
)
