/*
 * Serializable category pair whose JSON keys match property names directly.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Categoria(
    val id: String,
    val nome: String
)
