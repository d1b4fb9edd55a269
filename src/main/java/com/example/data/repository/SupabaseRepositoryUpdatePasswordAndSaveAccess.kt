package com.example.data.repository

import com.example.data.model.PerfilSupabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Any error except coroutine cancellation becomes one generic failure, so callers never see the
 * underlying exception.
 */
internal suspend fun SupabaseRepository.updatePasswordWorker(email: String, cpf: String, telefone: String, contrato: String, novaSenha: String): Result<Boolean> = try {
    val trimmedEmail = email.trim()
    // Keeps digits only, e.g. "123.456.789-09" becomes "12345678909". Stored cpfCnpj values are
    // stripped the same way before comparing.
    val cpfDigits = cpf.replace(Regex("[^0-9]"), "")
    if (trimmedEmail.isBlank() || telefone.isBlank() || contrato.isBlank()) return Result.failure(IllegalStateException("Confira e-mail, telefone e contrato."))

    // Com sessão ativa, confere a conta e troca a senha; sem sessão, cria a conta Auth ou entra nela.
    val session = client.auth.currentSessionOrNull()
    // Emails are compared ignoring case, and a null account email never matches. Every visible
    // profile must carry these CPF digits, and an empty profile list passes.
    if (session != null) {
        val user = client.auth.currentUserOrNull() ?: error("Entre novamente para continuar.")
        if (!user.email.equals(trimmedEmail, true)) return Result.failure(IllegalStateException("Use o e-mail desta conta ou solicite a correção ao suporte."))
        val perfis = client.postgrest["perfis"].select().decodeList<PerfilSupabase>()
        if (!perfis.all { Regex("[^0-9]").replace(it.cpfCnpj, "") == cpfDigits }) return Result.failure(IllegalStateException("Este e-mail já pertence a outra conta. Use seu próprio e-mail."))
        client.auth.updateUser { password = novaSenha }
    } else {
        // Cria a conta Auth; se o cadastro falhar, tenta entrar com o mesmo e-mail e senha.
        try {
            client.auth.signUpWith(Email) { this.email = trimmedEmail; password = novaSenha }
        } catch (c: CancellationException) {
            throw c
        } catch (_: Exception) {
            client.auth.signInWith(Email) { this.email = trimmedEmail; password = novaSenha }
        }
        // Sem sessão após o cadastro: entra com e-mail e senha.
        if (client.auth.currentSessionOrNull() == null) client.auth.signInWith(Email) { this.email = trimmedEmail; password = novaSenha }
    }
    // This runs again after both branches, because the sign-in fallback may open an account other
    // than the one typed.
    val user = client.auth.currentUserOrNull() ?: error("Não foi possível confirmar sua sessão.")
    if (!user.email.equals(trimmedEmail, true)) return Result.failure(IllegalStateException("O e-mail não corresponde à conta autenticada."))

    // Só depois da sessão validada a RPC registra o primeiro acesso do titular.
    val ok = client.postgrest.rpc("concluir_primeiro_acesso_titular", buildJsonObject {
        put("p_cpf", cpfDigits)
        put("p_contrato", contrato)
        put("p_novo_email", trimmedEmail)
        put("p_telefone", telefone.trim())
        put("p_user_id", user.id)
    }).decodeAs<Boolean>()
    if (!ok) return Result.failure(IllegalStateException("O cadastro não foi confirmado. Confira o contrato e os dados com o suporte."))
    // Recarrega o perfil e confirma que o primeiro acesso foi registrado (não confia só no retorno da RPC).
    val perfilConfirmado = fetchPerfilCompleto(cpf = cpfDigits).getOrThrow()
    // A profile still flagged as first access means the RPC had no effect, even though it returned
    // true.
    if (perfilConfirmado.primeiroAcesso) return Result.failure(IllegalStateException("A conclusão do cadastro ainda não foi confirmada."))
    Result.success(true)
} catch (c: CancellationException) {
    throw c
} catch (_: Exception) {
    Result.failure(IllegalStateException("Não foi possível concluir o primeiro acesso. Confira os dados e sua conexão. Se já criou a senha, use o mesmo e-mail ao tentar novamente."))
}
