/*
 * Adds a dependent for a titular: it validates the trimmed kinship text, inserts a row into
 * "dependentes", and returns the titular's reloaded profile from fetchPerfilCompleto. Any
 * exception from either call becomes a user-facing message picked by matching substrings of the
 * error text.
 */
package com.example.data.repository

import com.example.data.model.Dependente
import com.example.data.model.DependenteSupabase
import com.example.data.model.Perfil
import com.example.ui.util.isValidParentesco
import io.github.jan.supabase.postgrest.postgrest

suspend fun SupabaseRepository.adicionarDependenteInterno(
    dependente: Dependente,
    titularId: String
): Result<Perfil> {
    // The trimmed value is both validated and stored, so " Filho " is saved as "Filho".
    val parentescoNormalizado = dependente.parentesco.trim()
    if (!isValidParentesco(parentescoNormalizado)) {
        return Result.failure(Exception("Informe um parentesco com até 30 caracteres."))
    }

    return try {
        client.postgrest["dependentes"].insert(
            DependenteSupabase(
                titularId = titularId,
                cpfCnpj = dependente.cpfCnpj,
                nomeCompleto = dependente.nomeCompleto,
                dataNascimento = dependente.dataNascimento,
                parentesco = parentescoNormalizado
            )
        )
        // This runs only after the insert returns, and its exceptions are caught as well, so a
        // failure result can follow a completed insert.
        fetchPerfilCompleto(titularId)
    } catch (e: Exception) {
        e.printStackTrace()
        // A null message becomes empty, so no branch matches and the generic text is returned.
        val msg = e.message.orEmpty()
        
        // 1. Tratamento da restrição de tamanho do parentesco
        val friendlyMsg = when {
            msg.contains("dependentes_parentesco_limite", true) -> {
                "Informe um parentesco com até 30 caracteres."
            }
            msg.contains("excedido", ignoreCase = true) -> {
                "Limite de dependentes do seu plano foi atingido."
            }
            msg.contains("indefinido", ignoreCase = true) -> {
                "Limite de dependentes não configurado no plano."
            }
            // 2. Tratamento de CPF duplicado (restrição UNIQUE)
            msg.contains("duplicate key", ignoreCase = true) || 
            msg.contains("unique", ignoreCase = true) -> {
                "Este dependente já está cadastrado."
            }
            msg.contains("check_violation", ignoreCase = true) -> {
                "Limite de dependentes atingido."
            }
            else -> "Falha ao adicionar dependente. Tente novamente."
        }
        Result.failure(Exception(friendlyMsg))
    }
}
