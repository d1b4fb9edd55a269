/*
 * Access record decoded via kotlinx.serialization, mapping snake_case JSON keys to camelCase
 * properties.
 */
package com.example.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only codCliente is nullable and defaulted, so decoding tolerates its absence; any other missing
 * key makes decoding fail.
 */
@Serializable
data class AcessoAppSupabase(
    @SerialName("perfil_id") val perfilId: String,
    @SerialName("cod_cliente") val codCliente: Int? = null,
    @SerialName("codigo_cliente_omie") val codigoClienteOmie: Long,
    @SerialName("cpf_cnpj") val cpfCnpj: String,
    @SerialName("razao_social") val razaoSocial: String,
    @SerialName("email_recuperacao") val emailRecuperacao: String,
    @SerialName("telefone_recuperacao") val telefoneRecuperacao: String
)
