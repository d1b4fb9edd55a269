/*
 * Wraps the Supabase auth and Postgrest calls behind the app's profile, invoice, dependent,
 * notice, password and account screens, and mirrors profile and financial results into CacheDao.
 * Successful profile and financial fetches write the cache and then record the result with
 * localAccess. On a non-cancellation failure, those fetches first ask localAccess whether the REST
 * status code rejects the session, which wipes the cache. Otherwise they serve cached data, but
 * only when a titular session exists and localAccess allows the read. Logout and account deletion
 * reset localAccess and the cache together, and several public calls just move work onto the IO
 * dispatcher and delegate to worker functions.
 */
package com.example.data.repository

import android.os.SystemClock
import com.example.data.local.CacheDao
import com.example.data.local.Converters
import com.example.data.local.FaturasCacheEntity
import com.example.data.local.PerfilCacheEntity
import com.example.data.model.AccountDeletionResult
import com.example.data.model.Comunicado
import com.example.data.model.Dependente
import com.example.data.model.DependenteLoginResponse
import com.example.data.model.Fatura
import com.example.data.model.FaturaSupabase
import com.example.data.model.FinancialAccessDecision
import com.example.data.model.FinancialStatusResponse
import com.example.data.model.Perfil
import com.example.data.model.PerfilSupabase
import com.example.data.model.accountDeletionFailureMessage
import com.example.data.model.toFatura
import com.example.data.model.toPerfil
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.exceptions.RestException
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The repository does not create cacheDao; it receives the DAO, and every cache read and write
 * goes through it.
 */
class SupabaseRepository(
    internal val cacheDao: CacheDao
) {
    /**
     * Lazy, so the shared network client is first touched when a method uses it, not when the
     * repository is constructed.
     */
    internal val client: SupabaseClient by lazy { com.example.data.network.SupabaseClient.client }
    private val converters = Converters()
    /**
     * The policy gets its clock from elapsedRealtime, which counts from boot and does not move
     * when the user changes the device's wall-clock time.
     */
    internal val localAccess = LocalAccessPolicy { SystemClock.elapsedRealtime() }

    /**
     * Both a session and a user object must be present; either one alone does not count as signed
     * in.
     */
    fun hasTitularSession(): Boolean {
        return client.auth.currentSessionOrNull() != null &&
            client.auth.currentUserOrNull() != null
    }

    fun hasDependentSession(id: String): Boolean = localAccess.mayUseDependent(id)

    fun onAuthenticationLost() = localAccess.clearTitular()

    /**
     * The && short-circuits, so mayReadFinancial is consulted only with a titular session, and the
     * user id it receives may still be null.
     */
    fun hasFreshFinancialDecision(): Boolean = hasTitularSession() &&
        localAccess.mayReadFinancial(client.auth.currentUserOrNull()?.id)

    // ── COMUNICADO ────────────────────────────────────────────────────────────

    suspend fun buscarComunicado(): Comunicado? = withContext(Dispatchers.IO) {
        try {
            // Only one row is fetched, so the result is that row when its ativo flag is true, and
            // null when it is inactive or the table is empty.
            val result = client.postgrest.from("app_comunicado")
                .select { limit(1) }
                .decodeList<Comunicado>()

            result.firstOrNull { it.ativo }
        } catch (e: Exception) {
            // Any failure yields null, which callers cannot tell apart from having no active
            // notice.
            null
        }
    }

    // ── AUTENTICAÇÃO E PERFIL ──────────────────────────────────────────────────

    suspend fun login(cpf: String, senha: String): Result<Perfil> = withContext(Dispatchers.IO) {
        loginWorker(cpf, senha)
    }

    /**
     * Not wrapped in withContext, so it runs on the caller's dispatcher; when several profiles
     * share the email, the first one returned is cached and used.
     */
    suspend fun fetchPerfilCompletoPorEmail(email: String): Result<Perfil> {
        return try {
            val perfis = client.postgrest["perfis"]
                .select(Columns.list("*, planos(*), dependentes(*)")) {
                    filter { eq("email", email) }
                }
                .decodeList<PerfilSupabase>()

            if (perfis.isEmpty()) return Result.failure(Exception("Perfil não encontrado após login."))

            val perfil = perfis.first().toPerfil()
            savePerfilToCache(perfil)
            Result.success(perfil)
        } catch (e: Exception) {
            Result.failure(Exception("Erro ao buscar dados completos: ${e.message}"))
        }
    }

    /**
     * perfilId takes precedence over cpf, and with both null no filter is applied. The cpf is
     * reduced to digits before matching, so "123.456.789-00" is queried as "12345678900".
     */
    suspend fun fetchPerfilCompleto(perfilId: String? = null, cpf: String? = null): Result<Perfil> {
        return try {
            val perfis = client.postgrest["perfis"]
                .select(Columns.list("*, planos(*), dependentes(*)")) {
                    if (perfilId != null) {
                        filter { eq("id", perfilId) }
                    } else if (cpf != null) {
                        val cleanCpf = cpf.replace(Regex("[^0-9]"), "")
                        filter { eq("cpf_cnpj", cleanCpf) }
                    }
                }
                .decodeList<PerfilSupabase>()

            if (perfis.isEmpty()) return Result.failure(Exception("Perfil não encontrado no banco de dados."))
            val perfil = perfis.first().toPerfil()
            savePerfilToCache(perfil)
            Result.success(perfil)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // When the policy rejects the status code, all cached data is wiped and no fallback is
            // attempted.
            if (e is RestException && localAccess.rejectUnauthorizedResponse(e.statusCode)) {
                cacheDao.clearAll()
                return Result.failure(IllegalStateException("Sua sessão foi encerrada. Entre novamente."))
            }
            // The cached profile is only used when it belongs to the signed-in user and matches the request
            val localPerfil = loadPerfilFromCache()
            val localUserId = client.auth.currentUserOrNull()?.id
            // The fallback needs a titular session, a cached profile, policy approval for this
            // user and profile, and agreement with whichever filter was requested. The cpf is
            // compared in its digits-only form, the same cleaning the query used.
            val localAllowed = hasTitularSession() &&
                localPerfil != null &&
                localAccess.mayReadProfile(localUserId, localPerfil.id) &&
                (perfilId == null || localPerfil.id == perfilId) &&
                (cpf == null || localPerfil.cpfCnpj == cpf.replace(Regex("[^0-9]"), ""))
            if (localAllowed) Result.success(localPerfil)
            else Result.failure(Exception("Erro ao buscar perfil: ${e.message}"))
        }
    }

    /**
     * clearPerfil runs before savePerfil, so only one cached profile exists at a time. Afterwards
     * the current user id, possibly null, is paired with the profile id in localAccess.
     */
    internal suspend fun savePerfilToCache(perfil: Perfil) {
        val cacheEntity = PerfilCacheEntity(
            id = perfil.id,
            isTitular = perfil.isTitular,
            nomeCompleto = perfil.nomeCompleto,
            cpfCnpj = perfil.cpfCnpj,
            codigoClienteOmie = perfil.codigoClienteOmie,
            planoNome = perfil.planoNome,
            limiteDependentes = perfil.limiteDependentes,
            primeiroAcesso = perfil.primeiroAcesso,
            dependentesJson = converters.dependentesToJson(perfil.dependentes)
        )
        cacheDao.clearPerfil()
        cacheDao.savePerfil(cacheEntity)
        localAccess.rememberProfile(client.auth.currentUserOrNull()?.id, perfil.id)
    }

    /**
     * Returns the cached row as is, with no session or ownership condition applied here.
     */
    suspend fun getLocalPerfil(): Perfil? {
        return loadPerfilFromCache()
    }

    private suspend fun loadPerfilFromCache(): Perfil? {
        // Returns null when nothing is cached; the dependents list is rebuilt from the stored
        // JSON.
        val cache = cacheDao.getPerfil() ?: return null
        return Perfil(
            id = cache.id,
            isTitular = cache.isTitular,
            nomeCompleto = cache.nomeCompleto,
            cpfCnpj = cache.cpfCnpj,
            codigoClienteOmie = cache.codigoClienteOmie,
            planoNome = cache.planoNome,
            limiteDependentes = cache.limiteDependentes,
            primeiroAcesso = cache.primeiroAcesso,
            dependentes = converters.jsonToDependentes(cache.dependentesJson)
        )
    }

    // ── VERIFICAÇÃO DE PAGAMENTOS ──────────────────────────────────────────────

    suspend fun verificarSituacaoFinanceira(): Result<FinancialStatusResponse> = withContext(Dispatchers.IO) {
        // The session is checked before any network call, so a signed-out user gets a failure
        // without touching the server or the cache.
        if (!hasTitularSession()) {
            return@withContext Result.failure(Exception("Sessão indisponível. Entre novamente."))
        }
        val userId = client.auth.currentUserOrNull()?.id
            ?: return@withContext Result.failure(Exception("Sessão indisponível. Entre novamente."))
        try {
        // single() throws when the RPC returns zero rows or more than one, and that exception
        // takes the catch path below.
        val statusResult = client.postgrest.rpc(
            "fn_verificar_inadimplencia",
            buildJsonObject { put("p_user_id", userId) }
        )
            .decodeList<FinancialAccessDecision>()
            .single()

        // The view is selected with no filter, so the rows are whatever the server returns for the
        // current session.
        val vwFaturas = client.postgrest["vw_faturas_status"]
            .select()
            .decodeList<FaturaSupabase>()

        val atrasadas = mutableListOf<Fatura>()
        val aVencer = mutableListOf<Fatura>()

        // Only rows with status "aberto" are kept. An open invoice whose isAtrasada is false or
        // null goes to aVencer, and rows with any other status are dropped.
        vwFaturas.forEach { f ->
            val fat = f.toFatura()
            if (f.status == "aberto") {
                if (f.isAtrasada == true) {
                    atrasadas.add(fat)
                } else {
                    aVencer.add(fat)
                }
            }
        }

        // bloqueado comes from the RPC decision, not from whether the overdue list is empty.
        val response = FinancialStatusResponse(
            bloqueado = statusResult.inadimplente,
            faturasAtrasadas = atrasadas,
            faturasAVencer = aVencer
        )
        // The cache is written before the financial decision is recorded, so a recorded decision
        // always has stored data behind it.
        saveFaturasToCache(response)
        localAccess.rememberFinancial(userId)
        Result.success(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (e is RestException && localAccess.rejectUnauthorizedResponse(e.statusCode)) {
                cacheDao.clearAll()
                Result.failure(IllegalStateException("Sua sessão foi encerrada. Entre novamente."))
            } else {
                // The cached status is served only when the session and the policy allow a
                // financial read; otherwise the network error message is returned.
                val cached = if (hasTitularSession() &&
                    localAccess.mayReadFinancial(client.auth.currentUserOrNull()?.id)
                ) loadFaturasFromCache() else null
                cached?.let { Result.success(it) }
                    ?: Result.failure(Exception("Falha ao buscar faturas: ${e.message}"))
            }
        }
    }

    private suspend fun saveFaturasToCache(response: FinancialStatusResponse) {
        // Always written with id 1, so the cache keeps a single status row.
        val cacheEntity = FaturasCacheEntity(
            id = 1,
            bloqueado = response.bloqueado,
            faturasAtrasadasJson = converters.faturasToJson(response.faturasAtrasadas),
            faturasAVencerJson = converters.faturasToJson(response.faturasAVencer)
        )
        cacheDao.saveFaturasStatus(cacheEntity)
    }

    private suspend fun loadFaturasFromCache(): FinancialStatusResponse? {
        val cache = cacheDao.getFaturasStatus() ?: return null
        return FinancialStatusResponse(
            bloqueado = cache.bloqueado || converters.jsonToFaturas(cache.faturasAtrasadasJson).isNotEmpty(),
            faturasAtrasadas = converters.jsonToFaturas(cache.faturasAtrasadasJson),
            faturasAVencer = converters.jsonToFaturas(cache.faturasAVencerJson)
        )
    }

    /**
     * Success holds true only when the RPC reports success and returns the same dependent id that
     * was asked for; a matching login for another dependent gives false. Errors become a generic
     * message, and the original exception is not attached.
     */
    suspend fun validarAcessoDependente(id: String, cpf: String, contrato: String): Result<Boolean> =
        withContext(Dispatchers.IO) {
            try {
                val response = client.postgrest.rpc(
                    "login_dependente",
                    buildJsonObject {
                        put("p_cpf", cpf)
                        put("p_contrato", contrato)
                    }
                ).decodeAs<DependenteLoginResponse>()
                Result.success(response.success && response.dependente?.id == id)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                Result.failure(IllegalStateException("Não foi possível verificar o acesso do dependente."))
            }
        }

    /**
     * Validation does not grant access by itself; callers grant it here once
     * validarAcessoDependente has returned true.
     */
    fun confirmarAcessoDependente(id: String) = localAccess.grantDependent(id)

    // ── GERENCIAR DEPENDENTES ──────────────────────────────────────────────────

    suspend fun adicionarDependente(titularId: String, dependente: Dependente): Result<Perfil> = withContext(Dispatchers.IO) {
        adicionarDependenteInterno(dependente, titularId)
    }

    /**
     * The delete runs first and the titular profile is then refetched, so the returned Perfil
     * reflects the removal. Refetch errors arrive as fetchPerfilCompleto's own Result, and only
     * delete errors produce the generic message.
     */
    suspend fun removerDependente(titularId: String, dependenteId: String): Result<Perfil> = withContext(Dispatchers.IO) {
        try {
            client.postgrest["dependentes"].delete { filter { eq("id", dependenteId) } }
            fetchPerfilCompleto(perfilId = titularId)
        } catch (e: Exception) {
            e.printStackTrace()
            Result.failure(Exception("Falha ao remover dependente. Tente novamente."))
        }
    }

    // ── REDEFINIÇÃO DE SENHA ───────────────────────────────────────────────────

    suspend fun resetPasswordPorCpf(cpf: String): Result<String> = withContext(Dispatchers.IO) {
        resetPasswordPorCpfInterno(cpf)
    }

    suspend fun updatePasswordAndSaveAccess(cpf: String, contrato: String, novaSenha: String, email: String, telefone: String): Result<Boolean> = withContext(Dispatchers.IO) {
        updatePasswordWorker(email, cpf, telefone, contrato, novaSenha)
    }

    /**
     * The contract is trimmed before it is sent. A reported failure maps result.error to a
     * message, and a success logs out, which clears the session, the access policy and the cache.
     */
    suspend fun excluirConta(contract: String): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val result = client.postgrest.rpc(
                "excluir_conta_usuario",
                buildJsonObject { put("p_contrato", contract.trim()) }
            ).decodeAs<AccountDeletionResult>()
            if (!result.success) return@withContext Result.failure(
                IllegalStateException(accountDeletionFailureMessage(result.error))
            )
            logout()
            Result.success(true)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // The original exception is kept as the cause, while the user sees the generic
            // deletion message.
            Result.failure(IllegalStateException(accountDeletionFailureMessage(null), error))
        }
    }

    // ── LOGOUT ─────────────────────────────────────────────────────────────────

    suspend fun logout() = withContext(Dispatchers.IO) {
        // The finally block always runs, so local access state and caches are cleared even when
        // signOut fails, for example when offline.
        try {
            client.auth.signOut()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            localAccess.clear()
            cacheDao.clearAll()
            // Faturas status is cleared as its own call, next to clearAll.
            cacheDao.clearFaturasStatus()
        }
    }
}
