package com.example.data.repository

import com.example.data.model.DependenteLoginResponse
import com.example.data.model.InvalidCredentialsException
import com.example.data.model.Perfil
import com.example.data.model.PrimeiroAcessoResponse
import com.example.data.model.toPerfil

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.postgrest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// ── ONLINE: login único por CPF (trata titular e dependente) ────────────────
// Devolve Failure(InvalidCredentialsException) quando o dependente não é encontrado ou as credenciais estão erradas.
suspend fun SupabaseRepository.loginWorker(cpf: String, senha: String): Result<Perfil> = withContext(Dispatchers.IO) {
    // Keeps digits only, so "123.456.789-09" becomes "12345678909" for every RPC below.
    val cpfLimpo = cpf.replace(Regex("[^0-9]"), "")

    // 1. Limpa qualquer estado local antes de iniciar uma nova sessão atômica.
    localAccess.clear()
    try {
        cacheDao.clearPerfil()
        cacheDao.clearFaturasStatus()
        if (client.auth.currentSessionOrNull() != null) {
            client.auth.signOut()
        }

        // 2. Tenta login TITULAR puro (se houver e-mail cadastrado)
        val emailTentativa = try {
            val resp = client.postgrest.rpc("get_email_by_cpf", buildJsonObject { put("p_cpf", cpfLimpo) })
            // The RPC body may arrive as a quoted JSON string. The trim below removes the quotes
            // and whitespace, and a CPF without an e-mail (null) yields "". A failed call ends the
            // login with its error.
            resp.decodeAs<String?>().orEmpty()
        } catch (e: Exception) { return@withContext Result.failure(e) }.trim('"', ' ', '\n')

        // A null from the RPC can decode to the literal text "null", so that value counts as
        // having no e-mail.
        if (emailTentativa.isNotBlank() && emailTentativa != "null") {
            try {
                client.auth.signInWith(Email) { email = emailTentativa; password = senha }
                return@withContext fetchPerfilCompletoPorEmail(emailTentativa)
            } catch (e: Exception) {
                // senha não bate no Auth; tenta primeiro acesso e, se não der, repassa o erro original
                try {
                    val respPrimeiro = client.postgrest.rpc("validar_primeiro_acesso_titular",
                        buildJsonObject { put("p_cpf", cpfLimpo); put("p_contrato", senha) })
                    val resultPrimeiro = respPrimeiro.decodeAs<PrimeiroAcessoResponse>()

                    if (resultPrimeiro.success && resultPrimeiro.perfil != null) {
                        val perfil = resultPrimeiro.perfil.toPerfil()
                        savePerfilToCache(perfil)
                        return@withContext Result.success(perfil)
                    }
                } catch (ignored: Exception) {
                }
                // Rethrowing the sign-in error means a titular with a registered e-mail is never
                // tried as a dependent. The outer catch returns it as Failure, not
                // InvalidCredentialsException.
                throw e
            }
        }

        // 3. Sem e-mail cadastrado: tenta PRIMEIRO ACESSO (Titular tentando ativar pela primeira vez)
        try {
            val respPrimeiro = client.postgrest.rpc("validar_primeiro_acesso_titular",
                buildJsonObject { put("p_cpf", cpfLimpo); put("p_contrato", senha) })
            val resultPrimeiro = respPrimeiro.decodeAs<PrimeiroAcessoResponse>()

            if (resultPrimeiro.success && resultPrimeiro.perfil != null) {
                val perfil = resultPrimeiro.perfil.toPerfil()
                savePerfilToCache(perfil)
                return@withContext Result.success(perfil)
            }
        } catch (ignored: Exception) {
            // falha no primeiro acesso; segue como dependente
        }

        // 4. Se o primeiro acesso falhar, assume que pode ser DEPENDENTE.
        val respDep = client.postgrest.rpc("login_dependente",
            buildJsonObject { put("p_cpf", cpfLimpo); put("p_contrato", senha) })
        val depResponse = respDep.decodeAs<DependenteLoginResponse>()

        // Valida de verdade as credenciais do dependente antes de acessar o app.
        val dep = depResponse.dependente
        val depId = dep?.id
        // A success flag alone is not enough; a missing or blank dependent id is also rejected.
        if (!depResponse.success || dep == null || depId.isNullOrBlank()) {
            val msg = depResponse.error ?: "CPF não encontrado ou credenciais inválidas."
            return@withContext Result.failure(InvalidCredentialsException(msg))
        }

        // Positional arguments; a dependent gets zero, false and empty defaults and falls back to
        // the typed CPF.
        val perfilDependente = Perfil(
            depId,
            false,
            dep.nomeCompleto,
            dep.cpfCnpj ?: cpfLimpo,
            0L,
            depResponse.plano?.nome ?: "Plano Base",
            0,
            false,
            emptyList()
        )
        savePerfilToCache(perfilDependente)
        // Dependent access is granted only after the profile is cached, and only on this path.
        localAccess.grantDependent(perfilDependente.id)
        Result.success(perfilDependente)
    } catch (e: Exception) {
        // Any exception, including decode failures, becomes a Failure instead of escaping.
        e.printStackTrace()
        Result.failure(e)
    }
}
