/*
 * Holds one invoice record as decoded from JSON with kotlinx.serialization, mapping snake_case
 * keys onto Kotlin properties.
 */
package com.example.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The two boolean flags decode as false when their keys are absent. An explicit JSON null leaves
 * them null. The nullable strings have no default, so their keys must be present.
 */
@Serializable
data class FaturaSupabase(
    val id: String,
    @SerialName("titular_id") val titularId: String,
    @SerialName("codigo_lancamento_omie") val codigoLancamentoOmie: Long,
    @SerialName("data_vencimento") val dataVencimento: String,
    val valor: Double,
    val status: String,
    @SerialName("linha_digitavel") val linhaDigitavel: String?,
    @SerialName("link_boleto_pdf") val linkBoletoPdf: String?,
    @SerialName("tem_boleto") val temBoleto: Boolean? = false,
    @SerialName("is_atrasada") val isAtrasada: Boolean? = false
)
