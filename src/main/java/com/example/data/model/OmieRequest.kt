/*
 * Serializable request envelope: call name, app credentials and a list of typed parameters.
 */
package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * Property names serialize as written, so snake_case names stay the field keys.
 */
@Serializable
data class OmieRequest<T>(
    val call: String,
    val app_key: String,
    val app_secret: String,
    val param: List<T>
)
