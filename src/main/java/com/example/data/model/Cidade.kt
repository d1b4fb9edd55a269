/*
 * Serializable city record holding an identifier, a name and its state.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Cidade(
    val id: String,
    val nome: String,
    val estado: String
)
