package com.example.data.model

import kotlinx.serialization.Serializable

/**
 * Reply of the excluir_conta_usuario RPC; error holds the failure code when success is false.
 */
@Serializable
data class AccountDeletionResult(
    val success: Boolean = false,
    val error: String? = null
)
