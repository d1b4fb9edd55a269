/*
 * Wraps a single Long nCodTitulo in a kotlinx-serializable parameter object.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ParamObterBoleto(
    val nCodTitulo: Long
)
