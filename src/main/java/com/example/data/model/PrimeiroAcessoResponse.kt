/*
 * Result of a first-access request: a success flag with profile and plan, or an error.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * All fields have defaults, so missing keys decode as failure with null values.
 */
@Serializable
data class PrimeiroAcessoResponse(
    val success: Boolean = false,
    val perfil: PerfilSupabase? = null,
    val plano: Plano? = null,
    val error: String? = null
)
