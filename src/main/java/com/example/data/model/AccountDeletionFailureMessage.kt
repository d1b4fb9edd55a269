/*
 * Maps an error code string to a Portuguese message that is shown when an account deletion request
 * fails.
 */
package com.example.data.model

/**
 * Two codes share one support message, and null or any unlisted code falls through to the generic
 * retry text.
 */
fun accountDeletionFailureMessage(error: String?): String = when (error) {
    "unauthenticated" -> "Entre novamente na sua conta para solicitar a exclusão."
    "contract_required" -> "Informe o número do contrato para confirmar a exclusão."
    "contract_mismatch" -> "O contrato informado não confere com o seu cadastro. Confira e tente novamente."
    "contract_unavailable", "account_not_unique" -> "O cadastro precisa ser conferido pelo suporte antes da exclusão."
    "mfa_required" -> "Esta conta possui autenticador. Confirme o segundo fator ou solicite a exclusão pelo canal de privacidade."
    else -> "Não foi possível confirmar a exclusão. Tente novamente ou procure o suporte."
}
