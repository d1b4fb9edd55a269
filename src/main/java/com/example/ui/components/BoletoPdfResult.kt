package com.example.ui.components

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Reply of the app_boleto_request RPC; retry_after and url are absent when they do not apply.
 */
@Serializable
data class BoletoPdfResult(
    val status: String,
    @SerialName("retry_after") val retryAfter: Int = 0,
    val url: String? = null
)
