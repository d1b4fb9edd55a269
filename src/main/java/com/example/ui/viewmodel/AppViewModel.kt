/*
 * Holds the app's login and account state for the UI. It is driven both by explicit calls (login,
 * password change, dependent management, logout, account deletion) and by the auth client's
 * session-status stream, which is collected in init. Holder paths that succeed end in
 * verificarSituacao, which asks the repository for the financial status, fills the invoice lists
 * and picks Authenticated or Blocked. Dependents skip that check; checkSessionAccess revalidates
 * them instead, throttled, using the password kept from login. clearSensitiveState is the common
 * reset, and results reach the UI through StateFlows, with one-off messages sent through a
 * SharedFlow of snackbar events.
 */
package com.example.ui.viewmodel

import android.os.Build
import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.model.Dependente
import com.example.data.model.Fatura
import com.example.data.model.InvalidCredentialsException
import com.example.data.model.Perfil
import com.example.data.model.UserNotFoundException
import com.example.data.network.SupabaseClient
import com.example.data.repository.SettingsRepository
import com.example.data.repository.SupabaseRepository
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.SessionSource
import io.github.jan.supabase.auth.status.SessionStatus
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class AppViewModel(
    private val repository: SupabaseRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    /**
     * Decides which screen the UI shows. Most methods branch on its current value before acting,
     * so the order of writes here steers the whole flow.
     */
    private val _authState = MutableStateFlow<AuthState>(AuthState.Idle)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    /**
     * Upcoming invoices. They are set only when the financial check does not block, so a Blocked
     * state leaves the previous value in place.
     */
    private val _faturasAVencer = MutableStateFlow<List<Fatura>>(emptyList())
    val faturasAVencer: StateFlow<List<Fatura>> = _faturasAVencer.asStateFlow()

    /**
     * Overdue invoices followed by upcoming ones, set on every successful financial check whether
     * or not it blocks.
     */
    private val _faturasEmAberto = MutableStateFlow<List<Fatura>>(emptyList())
    val faturasEmAberto: StateFlow<List<Fatura>> = _faturasEmAberto.asStateFlow()

    // Eventos de UI
    private val _uiEvent = MutableSharedFlow<UIEvent>()
    /**
     * There is no replay buffer, so an event emitted while nothing is collecting is dropped.
     */
    val uiEvent = _uiEvent.asSharedFlow()

    /**
     * Password typed at login, held in memory. It is sent as the contrato argument when the
     * password changes and reused for dependent revalidation. It is emptied by clearSensitiveState
     * and finishPasswordChange.
     */
    private var currentPasswordTemp: String = ""

    // Modo Escuro (Theme)
    val isDarkMode: StateFlow<Boolean> = settingsRepository.isDarkModeFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Prevents overlapping dependent revalidations. Reset only in that coroutine's finally block,
     * not by clearSensitiveState.
     */
    private var checkingDependent = false
    /**
     * Ignores repeated delete requests while one is running.
     */
    private var deletingAccount = false
    /**
     * elapsedRealtime deadline before the next dependent check may run. 0 allows a check at once.
     */
    private var nextDependentCheck = 0L

    init {
        viewModelScope.launch {
            if (Build.FINGERPRINT.contains("robolectric")) {
                // Em ambiente de testes Android (Robolectric), evita operações de fundo
                // associadas ao cliente e às sessões de autenticação.
                return@launch
            }

            // collect runs until the scope is cancelled. Any exception ends the collection for
            // good and is only printed; the stream is not subscribed again.
            runCatching {
                SupabaseClient.client.auth.sessionStatus.collect { status ->
                    if (status is SessionStatus.Authenticated) {
                        // Reacts only when no flow is under way or after an error. A session
                        // emitted during login, which has already set Loading, therefore does not
                        // start a second profile fetch.
                        if (_authState.value is AuthState.Idle || _authState.value is AuthState.Error) {
                            // An External source sends the user to password change even when
                            // primeiroAcesso is false.
                            val viaDeepLink = status.source == SessionSource.External
                            _authState.value = AuthState.Loading

                            val result = repository.fetchPerfilCompleto()
                            if (result.isSuccess) {
                                val perfil = result.getOrThrow()
                                if (perfil.primeiroAcesso || viaDeepLink) {
                                    _authState.value = AuthState.RequirePasswordChange(perfil)
                                } else {
                                    verificarSituacao(perfil)
                                }
                            }
                            result.exceptionOrNull()?.let {
                                _authState.value = AuthState.Error("Falha ao carregar perfil.")
                            }
                        }
                    } else if (status is SessionStatus.NotAuthenticated) {
                        // The repository is told first. The state is then wiped, except when a
                        // dependent still holds a local session or a login or password change is
                        // in progress.
                        repository.onAuthenticationLost()

                        val value = _authState.value
                        val protectedLocalSessionStillActive = value is AuthState.AuthenticatedDependente &&
                            repository.hasDependentSession(value.perfil.id)
                        val controlledFlowInProgress = value is AuthState.Loading || value is AuthState.RequirePasswordChange
                        if (!protectedLocalSessionStillActive && !controlledFlowInProgress) {
                            clearSensitiveState()
                        }
                    }
                }
            }.onFailure { error ->
                error.printStackTrace()
            }
        }
    }

    /**
     * Resets state without touching checkingDependent or deletingAccount. It always writes fixed
     * values, so calling it twice does no harm.
     */
    private fun clearSensitiveState() {
        _authState.value = AuthState.Idle
        _faturasAVencer.value = emptyList()
        _faturasEmAberto.value = emptyList()
        currentPasswordTemp = ""
        nextDependentCheck = 0L
    }

    /**
     * Can be called often. Dependents are revalidated with the server at most once every 30 s,
     * holders get their financial decision renewed, and any other state is ignored.
     */
    fun checkSessionAccess() {
        when (val state = _authState.value) {
            is AuthState.AuthenticatedDependente -> {
                if (!repository.hasDependentSession(state.perfil.id)) {
                    clearSensitiveState()
                    return
                }

                // Skips when a check is running, when no password is kept, or before the deadline.
                // For example, a check at 100000 ms sets the deadline to 130000, so a call at
                // 120000 returns here.
                if (checkingDependent ||
                    currentPasswordTemp.isBlank() ||
                    SystemClock.elapsedRealtime() < nextDependentCheck
                ) {
                    return
                }

                checkingDependent = true
                // The deadline is set before the request, so a failed request also waits 30 s
                // before the next try.
                nextDependentCheck = SystemClock.elapsedRealtime() + 30_000L
                val password = currentPasswordTemp
                viewModelScope.launch {
                    try {
                        val accessResult = repository.validarAcessoDependente(state.perfil.id, state.perfil.cpfCnpj, password)
                        // If logout or another login changed the state while waiting, the result
                        // is discarded.
                        if (_authState.value != state) return@launch
                        // A failed request leaves the session alone. Only an explicit false logs
                        // the dependent out.
                        accessResult.getOrNull()?.let { active ->
                            if (active) {
                                repository.confirmarAcessoDependente(state.perfil.id)
                            } else {
                                repository.logout()
                                clearSensitiveState()
                            }
                        }
                    } finally {
                        checkingDependent = false
                    }
                }
            }
            is AuthState.Authenticated -> renewFinancialAccessIfNeeded(state.perfil)
            is AuthState.Blocked -> renewFinancialAccessIfNeeded(state.perfil)
            else -> Unit
        }
    }

    /**
     * Without a holder session the state is wiped. With a fresh decision nothing happens.
     * Otherwise the financial check runs again and ends in Authenticated, Blocked or Error.
     */
    private fun renewFinancialAccessIfNeeded(perfil: Perfil) {
        if (!repository.hasTitularSession()) {
            clearSensitiveState()
            return
        }
        if (repository.hasFreshFinancialDecision()) return

        // Loading is set synchronously, so another checkSessionAccess before the check ends falls
        // into the else branch and does not start a second check.
        _authState.value = AuthState.Loading
        viewModelScope.launch { verificarSituacao(perfil) }
    }

    fun toggleTheme() {
        viewModelScope.launch {
            // Uses the cached value. Before the first emission it is false, so the first toggle
            // writes true.
            val newMode = !isDarkMode.value
            settingsRepository.setDarkMode(newMode)
        }
    }

    /**
     * The CPF is passed on as typed, without the digit stripping that login does. The callback
     * receives the address, or an empty string if the repository returned none.
     */
    fun resetPasswordPorCpf(cpf: String, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val result = repository.resetPasswordPorCpf(cpf)
            if (result.isSuccess) {
                val email = result.getOrNull() ?: ""
                onResult(true, "Link de recuperação enviado para: $email")
            } else {
                onResult(false, result.exceptionOrNull()?.message ?: "Erro desconhecido ao tentar recuperar a senha.")
            }
        }
    }

    fun login(cpf: String, senha: String) {
        // Keeps digits only, for example "123.456.789-00" becomes "12345678900". The validation
        // errors below are set without a coroutine.
        val formattedCpf = cpf.replace("[^0-9]".toRegex(), "")

        if (formattedCpf.isEmpty()) {
            _authState.value = AuthState.Error("Por favor, preencha o campo de CPF.")
            return
        }
        if (senha.isBlank()) {
            _authState.value = AuthState.Error("Por favor, informe a sua senha.")
            return
        }

        // Stored before the request and kept even if login fails, until the next login or a reset
        // overwrites it.
        currentPasswordTemp = senha

        viewModelScope.launch {
            _authState.value = AuthState.Loading

            val result = repository.login(formattedCpf, senha)
            if (result.isSuccess) {
                val perfil = result.getOrThrow()
                // Dependents go straight to their own state with no financial check. Holders on
                // first access must change the password first, and everyone else goes through the
                // financial check.
                if (!perfil.isTitular) {
                    _authState.value = AuthState.AuthenticatedDependente(perfil)
                    settingsRepository.enableAccountReminders()
                } else if (perfil.primeiroAcesso) {
                    _authState.value = AuthState.RequirePasswordChange(perfil)
                } else {
                    verificarSituacao(perfil)
                }
            }
            result.exceptionOrNull()?.let { exception ->
                val isNetworkError = exception is UnknownHostException ||
                    exception is ConnectException
                // Network failures are recognised by type first, then the known credential
                // exceptions, then by matching text in the message.
                val mensagemErro = if (isNetworkError) {
                    "Sem conexão. Verifique sua internet."
                } else when (exception) {
                    is InvalidCredentialsException -> "CPF ou senha incorretos. Verifique os dados digitados e tente novamente."
                    is UserNotFoundException -> "CPF não cadastrado ou inválido."
                    else -> {
                        // Matching is lowercase and runs in order. "HTTP 400 Bad Request" maps to
                        // wrong credentials, and a message containing both "400" and "not found"
                        // also maps to credentials.
                        val exceptionMessage = exception.message?.lowercase() ?: ""
                        when {
                            exceptionMessage.contains("unable to resolve host") ||
                            exceptionMessage.contains("failed to connect") -> "Sem conexão. Verifique sua internet."
                            exceptionMessage.contains("invalid login credentials") ||
                            exceptionMessage.contains("400") ||
                            exceptionMessage.contains("bad request") -> "CPF ou senha incorretos. Verifique os dados digitados e tente novamente."
                            exceptionMessage.contains("not found") -> "CPF não cadastrado ou inválido."
                            else -> "Falha na autenticação. Verifique seus dados de acesso."
                        }
                    }
                }
                _authState.value = AuthState.Error(mensagemErro)
            }
        }
    }

    /**
     * Builds a local profile without calling repository.login. Unless first access is requested,
     * the financial check still goes to the repository.
     */
    fun forceMockLogin(isFirstAccess: Boolean = false) {
        val devPerfil = Perfil(
            id = "dev_bypass",
            isTitular = true,
            nomeCompleto = "Usuário Teste",
            cpfCnpj = "12345678900",
            codigoClienteOmie = 0,
            planoNome = "Plano Base",
            limiteDependentes = 3,
            primeiroAcesso = isFirstAccess,
            dependentes = emptyList()
        )
        if (isFirstAccess) {
            _authState.value = AuthState.RequirePasswordChange(devPerfil)
        } else {
            viewModelScope.launch { verificarSituacao(devPerfil) }
        }
    }

    /**
     * The password kept from login is sent as the contrato value. On success the flow goes on
     * through finishPasswordChange.
     */
    fun updatePasswordAndProceed(perfil: Perfil, novaSenha: String, email: String, telefone: String) {
        println("updatePasswordAndProceed called")
        viewModelScope.launch {
            _authState.value = AuthState.Loading
            val result = repository.updatePasswordAndSaveAccess(
                cpf = perfil.cpfCnpj,
                contrato = currentPasswordTemp,
                novaSenha = novaSenha,
                email = email,
                telefone = telefone
            )
            
            if (result.isSuccess) {
                finishPasswordChange(perfil)
            }
            result.exceptionOrNull()?.let {
                _authState.value = AuthState.Error(it.message ?: "Erro ao atualizar a senha")
            }
        }
    }

    /**
     * Empties the kept password, then checks with primeiroAcesso set to false so the resulting
     * state does not send the user back to password change.
     */
    internal suspend fun finishPasswordChange(perfil: Perfil) {
        currentPasswordTemp = ""
        verificarSituacao(perfil.copy(primeiroAcesso = false))
    }

    /**
     * Succeeds with Blocked or Authenticated. On failure both invoice lists are emptied and an
     * Error replaces any previous state.
     */
    private suspend fun verificarSituacao(perfil: Perfil) {
        val result = repository.verificarSituacaoFinanceira()
        if (result.isSuccess) {
            val status = result.getOrThrow()
            // For example, 2 overdue and 1 upcoming give 3 items, overdue first.
            _faturasEmAberto.value = status.faturasAtrasadas + status.faturasAVencer
            if (status.bloqueado) {
                _authState.value = AuthState.Blocked(perfil, status.faturasAtrasadas)
            } else {
                _faturasAVencer.value = status.faturasAVencer
                _authState.value = AuthState.Authenticated(perfil)
                // Reminders are enabled only for holders who are not blocked, and for dependents
                // at login.
                settingsRepository.enableAccountReminders()
            }
        }
        result.exceptionOrNull()?.let {
            _faturasAVencer.value = emptyList()
            _faturasEmAberto.value = emptyList()
            _authState.value = AuthState.Error(
                "Não foi possível confirmar seu acesso. Conecte-se à internet e tente novamente. " +
                "Se o erro continuar, entre em contato com o suporte da Acme Saúde."
            )
        }
    }

    /**
     * Works only from Authenticated; Blocked and dependent states are ignored without a message.
     * On success the profile returned by the repository replaces the current one.
     */
    fun adicionarDependente(dependente: Dependente) {
        viewModelScope.launch {
            val currentState = _authState.value
            if (currentState !is AuthState.Authenticated) return@launch

            val result = repository.adicionarDependente(currentState.perfil.id, dependente)
            if (result.isSuccess) {
                val perfilAtualizado = result.getOrThrow()
                _authState.value = AuthState.Authenticated(perfilAtualizado)
                _uiEvent.emit(UIEvent.ShowSnackbar("Dependente adicionado com sucesso!"))
            }
            result.exceptionOrNull()?.let {
                _uiEvent.emit(UIEvent.ShowSnackbar(it.message ?: "Falha ao adicionar dependente."))
            }
        }
    }

    /**
     * Same rules as adicionarDependente: only from Authenticated, and the returned profile
     * replaces the state.
     */
    fun removerDependente(dependenteId: String) {
        viewModelScope.launch {
            val currentState = _authState.value
            if (currentState !is AuthState.Authenticated) return@launch

            val result = repository.removerDependente(currentState.perfil.id, dependenteId)
            if (result.isSuccess) {
                val perfilAtualizado = result.getOrThrow()
                _authState.value = AuthState.Authenticated(perfilAtualizado)
                _uiEvent.emit(UIEvent.ShowSnackbar("Dependente removido com sucesso!"))
            }
            result.exceptionOrNull()?.let {
                _uiEvent.emit(UIEvent.ShowSnackbar(it.message ?: "Falha ao remover dependente."))
            }
        }
    }

    /**
     * The repository logs out before local state is wiped. The NotAuthenticated status that may
     * follow runs the same reset again.
     */
    fun logout() {
        viewModelScope.launch {
            repository.logout()
            clearSensitiveState()
        }
    }

    /**
     * A true result wipes the settings and then the state. A false result changes nothing, and a
     * failure shows a snackbar.
     */
    fun excluirConta(contract: String) {
        if (deletingAccount) return
        deletingAccount = true
        viewModelScope.launch {
            try {
                val result = repository.excluirConta(contract)
                if (result.isSuccess) {
                    if (result.getOrThrow()) {
                        // The finally block wipes session state even if clearing the settings
                        // throws.
                        try {
                            settingsRepository.clearAfterAccountDeletion()
                        } finally {
                            clearSensitiveState()
                        }
                    }
                } else {
                    result.exceptionOrNull()?.let {
                        _uiEvent.emit(
                            UIEvent.ShowSnackbar(
                                it.message ?: "Não foi possível confirmar a exclusão. Tente novamente ou procure o suporte."
                            )
                        )
                    }
                }
            } finally {
                // Reset in finally, so a thrown exception does not leave later deletions blocked.
                deletingAccount = false
            }
        }
    }

    /**
     * Builds AppViewModel with the given repositories whenever the requested class is assignable
     * from it. Any other class throws.
     */
    class Factory(
        private val repository: SupabaseRepository,
        private val settingsRepository: SettingsRepository
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(AppViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return AppViewModel(repository, settingsRepository) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
