/*
 * Serializable status with a bloqueado flag and two Fatura lists; @SerialName binds those lists to
 * snake_case JSON keys.
 */
package com.example.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FinancialStatusResponse(
    val bloqueado: Boolean,
    @SerialName("faturas_atrasadas") val faturasAtrasadas: List<Fatura>,
    @SerialName("faturas_a_vencer") val faturasAVencer: List<Fatura>
)
