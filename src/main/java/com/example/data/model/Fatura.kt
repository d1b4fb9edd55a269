/*
 * Holds one invoice decoded with kotlinx.serialization, mapping snake_case JSON keys onto
 * camelCase properties.
 */
package com.example.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If the descricao or tem_boleto keys are missing, their defaults apply; a missing key for any
 * other property makes decoding throw.
 */
@Serializable
data class Fatura(
    @SerialName("id_titulo") val idTitulo: Long,
    val valor: Double,
    val vencimento: String,
    @SerialName("codigo_barras") val codigoBarras: String,
    @SerialName("pix_copia_cola") val pixCopiaCola: String,
    @SerialName("link_boleto") val linkBoleto: String,
    val descricao: String = "Mensalidade",
    @SerialName("tem_boleto") val temBoleto: Boolean = false
)
