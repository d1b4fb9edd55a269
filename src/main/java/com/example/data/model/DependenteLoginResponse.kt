package com.example.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Result of a dependent login.
 */
@Serializable
data class DependenteLoginResponse(
    val success: Boolean = false,
    val dependente: DependenteSupabase? = null,
    @SerialName("titular_id")
    val titularId: String? = null,
    @SerialName("titular_nome")
    val titularNome: String? = null,
    val plano: Plano? = null,
    val error: String? = null
)
