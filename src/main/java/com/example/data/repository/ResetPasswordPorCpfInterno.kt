package com.example.data.repository

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

suspend fun SupabaseRepository.resetPasswordPorCpfInterno(cpf: String): Result<String> {
    // Keeps digits only, e.g. "123.456.789-00" becomes "12345678900".
    val cpfLimpo = cpf.replace(Regex("[^0-9]"), "")

    // Limpa as credenciais e os dados em cache locais antes da redefinição
    localAccess.clear()
    cacheDao.clearPerfil()
    cacheDao.clearFaturasStatus()

    // 1. Buscar o email associado a este CPF via RPC 'get_email_by_cpf'
    var email: String? = null
    try {
        val response = client.postgrest.rpc(
            function = "get_email_by_cpf",
            parameters = buildJsonObject {
                put("p_cpf", JsonPrimitive(cpfLimpo))
            }
        )
        // A CPF without an e-mail comes back as null.
        email = response.decodeAs<String?>()
    } catch (e: Exception) {
        return Result.failure(Exception("Falha ao consultar o e-mail do CPF: ${e.message}"))
    }
    
    try {
        if (email.isNullOrBlank()) {
            return Result.failure(Exception("CPF não encontrado ou não possui um e-mail cadastrado em nosso sistema."))
        }

        client.auth.resetPasswordForEmail(
            email = email,
            redirectUrl = "carteiradigital://callback"
        )
        
        // Mascarar o email para retornar ao usuário
        val parts = email.split("@")
        val masked = if (parts.size == 2 && parts[0].length > 3) {
            parts[0].take(3) + "***@" + parts[1]
        } else {
            "***@" + (parts.getOrNull(1) ?: "***")
        }
        
        return Result.success(masked)
    } catch (e: Exception) {
        e.printStackTrace()
        // Unlike a failed lookup, a failed send passes the raw exception message on.
        return Result.failure(Exception("Falha ao enviar e-mail de recuperação: ${e.message}"))
    }
}
