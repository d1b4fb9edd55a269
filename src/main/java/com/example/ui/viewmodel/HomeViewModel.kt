/*
 * Backs a home screen. Theme, logout, account deletion and dependent changes are all forwarded to
 * the shared AppViewModel, and isDarkMode is that view model's flow re-exposed; only the
 * announcement is held here, loaded from the repository on demand. The nested factory builds the
 * view model from both dependencies.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.data.model.Comunicado
import com.example.data.model.Dependente
import com.example.data.repository.SupabaseRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class HomeViewModel(
    private val repository: SupabaseRepository,
    private val mainViewModel: AppViewModel
) : ViewModel() {

    val isDarkMode: StateFlow<Boolean> = mainViewModel.isDarkMode
    
    /**
     * Starts as null, before any fetch.
     */
    private val _comunicado = MutableStateFlow<Comunicado?>(null)
    val comunicado: StateFlow<Comunicado?> = _comunicado.asStateFlow()

    /**
     * A suspend function, so the caller supplies the coroutine; the flow keeps its previous value
     * until the fetch returns, and a null result clears it.
     */
    suspend fun atualizarComunicado() {
        _comunicado.value = repository.buscarComunicado()
    }

    fun logout() {
        mainViewModel.logout()
    }

    fun toggleTheme() {
        mainViewModel.toggleTheme()
    }

    fun excluirConta(contract: String) {
        mainViewModel.excluirConta(contract)
    }

    fun adicionarDependente(dependente: Dependente) {
        mainViewModel.adicionarDependente(dependente)
    }

    fun removerDependente(dependenteId: String) {
        mainViewModel.removerDependente(dependenteId)
    }

    class Factory(
        private val repository: SupabaseRepository,
        private val mainViewModel: AppViewModel
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(HomeViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return HomeViewModel(repository, mainViewModel) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
