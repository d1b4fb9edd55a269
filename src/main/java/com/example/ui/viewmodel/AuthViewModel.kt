/*
 * Backs a login screen. Login, mock login, first-access password update and the auth state are all
 * delegated to the shared AppViewModel, which owns that state; only password reset goes straight
 * to the repository. The nested factory builds the view model from both dependencies.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.example.data.model.Perfil
import com.example.data.repository.SupabaseRepository
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class AuthViewModel(
    private val repository: SupabaseRepository,
    private val mainViewModel: AppViewModel
) : ViewModel() {

    val authState: StateFlow<AuthState> = mainViewModel.authState

    fun login(cpf: String, senha: String) {
        mainViewModel.login(cpf, senha)
    }

    fun forceMockLogin(isFirstAccess: Boolean = false) {
        mainViewModel.forceMockLogin(isFirstAccess)
    }

    /**
     * Runs in viewModelScope and reports through the callback: on success the message appends the
     * repository's returned value (empty if null), and on failure it passes the exception message
     * or a fallback text.
     */
    fun resetPasswordPorCpf(cpf: String, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val result = repository.resetPasswordPorCpf(cpf)
            if (result.isSuccess) {
                onResult(true, "Link de recuperação enviado para: ${result.getOrNull() ?: ""}")
            } else {
                onResult(false, result.exceptionOrNull()?.message ?: "Erro desconhecido ao tentar recuperar a senha.")
            }
        }
    }

    fun updatePasswordAndProceed(perfil: Perfil, novaSenha: String, email: String, telefone: String) {
        mainViewModel.updatePasswordAndProceed(perfil, novaSenha, email, telefone)
    }

    class Factory(
        private val repository: SupabaseRepository,
        private val mainViewModel: AppViewModel
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Any other requested class is rejected with IllegalArgumentException.
            if (modelClass.isAssignableFrom(AuthViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return AuthViewModel(repository, mainViewModel) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
