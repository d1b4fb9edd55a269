/*
 * Holds one serializable record with an amount, a due-date string, a status and three optional
 * fields.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys, and the nullable fields fall back to null when absent.
 */
@Serializable
data class OmieTitulo(
    val codigo_lancamento_omie: Long,
    val valor_documento: Double,
    val data_vencimento: String,
    val status_titulo: String,
    val codigo_barras_ficha_compensacao: String? = null,
    val info: OmieInfo? = null,
    val boleto: OmieBoleto? = null
)
