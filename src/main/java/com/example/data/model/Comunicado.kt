/*
 * Serializable notice with a revision tag, title, message and optional link.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Comunicado(
    val revision: String,
    val titulo: String,
    val mensagem: String,
    val link: String? = null,
    val ativo: Boolean = false
)
