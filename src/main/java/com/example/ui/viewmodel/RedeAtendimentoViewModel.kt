/*
 * Holds the state for a partner network screen: cities, categories, the chosen city and category,
 * the fetched partners and a text-filtered view of them. On creation it loads cities and
 * categories, restores the saved city or falls back to the first one, then fetches partners for
 * it. Choosing a city or category cancels the pending fetch and starts a new one, while search
 * text only re-filters the already fetched list in memory. For location, the caller first calls a
 * request method, then reports back either a detected city name to match or an error, and these
 * drive isLocating and statusMessage.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.example.MainApplication
import com.example.data.model.Categoria
import com.example.data.model.Cidade
import com.example.data.model.ParceiroComServicos
import com.example.data.model.normalizeForSearch
import com.example.data.repository.RedeAtendimentoRepository
import com.example.data.repository.SettingsRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class RedeAtendimentoViewModel(
    private val repository: RedeAtendimentoRepository = RedeAtendimentoRepository(),
    private val settingsRepository: SettingsRepository? = null
) : ViewModel() {

    /**
     * Starts with isLoading true so the first observed state already shows loading before the init
     * coroutine runs.
     */
    private val _uiState = MutableStateFlow(RedeAtendimentoUiState(isLoading = true))
    val uiState: StateFlow<RedeAtendimentoUiState> = _uiState.asStateFlow()

    /**
     * Set when a saved city is restored or a user-initiated selection happens; nothing in this
     * class resets it to false.
     */
    private var userHasManuallySelectedCity = false

    // The partner fetch in flight; a newer one cancels it, so an older city's list never lands last.
    private var parceirosJob: Job? = null

    init {
        loadInitialData()
    }

    private fun loadInitialData() {
        // Kept in parceirosJob so a city or category picked during startup cancels this whole
        // launch, including its own loadParceiros call.
        parceirosJob = viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null, usesGpsLocation = false) }

            // The two fetches run one after the other; if either fails, neither list is stored and
            // only the error message is set.
            val citiesResult = repository.getCidades()
            val categoriesResult = repository.getCategorias()

            if (citiesResult.isSuccess && categoriesResult.isSuccess) {
                val cidades = citiesResult.getOrNull() ?: emptyList()
                val categorias = categoriesResult.getOrNull() ?: emptyList()

                // Recupera a cidade salva
                val savedCidadeId = settingsRepository?.savedCidadeIdFlow?.firstOrNull()
                // A saved id missing from the fetched list is ignored, e.g. saved "12" with cities
                // "3" and "7" falls back to "3".
                val userSavedCity = if (savedCidadeId != null) {
                    cidades.find { it.id == savedCidadeId }
                } else null

                if (userSavedCity != null) {
                    userHasManuallySelectedCity = true
                }

                // Null only when the city list is empty.
                val selectedCidade = userSavedCity ?: cidades.firstOrNull()

                _uiState.update {
                    it.copy(
                        cidades = cidades,
                        categorias = categorias,
                        selectedCidade = selectedCidade,
                        usesGpsLocation = false
                    )
                }

                // loadParceiros runs inside this same coroutine, so isLoading stays true until
                // partners arrive; with no city, loading is ended here instead.
                if (selectedCidade != null) {
                    loadParceiros(selectedCidade.id, null)
                } else {
                    _uiState.update { it.copy(isLoading = false) }
                }
            } else {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = "Erro ao carregar dados iniciais"
                    )
                }
            }
        }
    }

    /**
     * Only resets usesGpsLocation; isLocating and statusMessage are left as they are.
     */
    fun markLocationRequested() {
        _uiState.update { it.copy(usesGpsLocation = false) }
    }

    private var isManualGpsRequest = false

    /**
     * Same as requestGpsLocation except that usesGpsLocation stays false.
     */
    fun requestGpsLocationDirect() {
        isManualGpsRequest = true
        _uiState.update {
            it.copy(
                isLocating = true,
                statusMessage = "Identificando localização via GPS...",
                usesGpsLocation = false
            )
        }
    }

    fun requestGpsLocation() {
        isManualGpsRequest = true
        _uiState.update {
            it.copy(
                isLocating = true,
                statusMessage = "Identificando localização via GPS...",
                usesGpsLocation = true
            )
        }
    }

    /**
     * Names are normalized and compared by equality or containment in either direction, and the
     * first city in list order that passes wins, e.g. a detected "Campinas Centro" matches a city
     * named "Campinas".
     */
    fun matchCityByName(cityName: String) {
        isManualGpsRequest = false
        val cidades = _uiState.value.cidades
        val searchName = cityName.normalizeForSearch()

        // Tenta encontrar a cidade que atende
        val matchedCidade = cidades.find {
            val nomeCidade = it.nome.normalizeForSearch()
            nomeCidade == searchName || searchName.contains(nomeCidade) || nomeCidade.contains(searchName)
        }

        if (matchedCidade != null) {
            // Counted as user-initiated, so the matched city is also saved as the preferred one.
            onCidadeSelected(matchedCidade, userInitiated = true)
        } else {
            // A cidade detectada não possui parceiros na rede ou não foi encontrada
            _uiState.update {
                it.copy(
                    isLocating = false,
                    statusMessage = "Sua localização ($cityName) não possui parceiros cadastrados. Escolha uma cidade na lista."
                )
            }
        }
    }

    fun onLocationError(errorMsg: String) {
        isManualGpsRequest = false
        _uiState.update {
            it.copy(
                isLocating = false,
                statusMessage = errorMsg
            )
        }
    }

    fun clearStatusMessage() {
        _uiState.update {
            it.copy(
                statusMessage = null
            )
        }
    }

    fun onCidadeSelected(cidade: Cidade, userInitiated: Boolean = true) {
        if (userInitiated) {
            userHasManuallySelectedCity = true
        }
        
        // The save runs in its own coroutine, apart from parceirosJob, so a later selection
        // cancelling the fetch does not cancel the save.
        viewModelScope.launch {
            // Salva a cidade selecionada
            settingsRepository?.setSavedCidadeId(cidade.id)
        }

        _uiState.update {
            it.copy(
                selectedCidade = cidade,
                isLoading = true,
                isLocating = false,
                statusMessage = "Localização definida: ${cidade.nome} - ${cidade.estado}",
                usesGpsLocation = false
            )
        }

        parceirosJob?.cancel()
        parceirosJob = viewModelScope.launch {
            // The category is read when the coroutine runs, so a category chosen just before it
            // starts is applied.
            val categoriaId = _uiState.value.selectedCategoria?.id
            loadParceiros(cidade.id, categoriaId)
        }
    }

    /**
     * A null category removes the category filter and is passed on as a null categoriaId.
     */
    fun onCategoriaSelected(categoria: Categoria?) {
        _uiState.update {
            it.copy(
                selectedCategoria = categoria,
                isLoading = true
            )
        }
        val cidade = _uiState.value.selectedCidade
        if (cidade != null) {
            parceirosJob?.cancel()
            parceirosJob = viewModelScope.launch {
                loadParceiros(cidade.id, categoria?.id)
            }
        } else {
            // Without a city there is nothing to fetch, so the loading flag set above is cleared
            // at once.
            _uiState.update { it.copy(isLoading = false) }
        }
    }

    /**
     * Makes no repository call; it filters allParceiros in memory and stores the query so
     * loadParceiros applies it to later fetches.
     */
    fun onSearchQueryChanged(query: String) {
        _uiState.update { state ->
            val filtered = filterParceiros(state.allParceiros, query)
            state.copy(
                searchQuery = query,
                parceiros = filtered
            )
        }
    }

    /**
     * A match on the partner's name or address keeps the partner with all services; otherwise only
     * the matching services are kept, and partners with none are dropped. E.g. query "dent" on a
     * partner with services "Dentista" and "Raio-X", no name or address match, returns a copy
     * holding only "Dentista".
     */
    private fun filterParceiros(allParceiros: List<ParceiroComServicos>, query: String): List<ParceiroComServicos> {
        val normalizedQuery = query.normalizeForSearch()
        if (normalizedQuery.isBlank()) {
            return allParceiros
        }

        // Services also match through the name of their category, looked up by categoriaId in the
        // categories currently in state.
        val currentCategorias = _uiState.value.categorias

        return allParceiros.mapNotNull { pcs ->
            val matchesParceiro = pcs.parceiro.nome.normalizeForSearch().contains(normalizedQuery) ||
                                  pcs.parceiro.endereco.normalizeForSearch().contains(normalizedQuery)

            val matchedServicos = pcs.servicos.filter { servico ->
                servico.procedimento.normalizeForSearch().contains(normalizedQuery) ||
                servico.desconto.normalizeForSearch().contains(normalizedQuery) ||
                currentCategorias.any { cat ->
                    cat.id == servico.categoriaId && cat.nome.normalizeForSearch().contains(normalizedQuery)
                }
            }

            if (matchesParceiro || matchedServicos.isNotEmpty()) {
                if (matchesParceiro) {
                    pcs
                } else {
                    pcs.copy(servicos = matchedServicos)
                }
            } else {
                null
            }
        }
    }

    private suspend fun loadParceiros(cidadeId: String, categoriaId: String?) {
        val result = repository.getParceirosPorCidadeECategoria(cidadeId, categoriaId)
        // The filter uses the searchQuery of the state at update time, so text typed while the
        // fetch was running is still applied.
        _uiState.update { state ->
            if (result.isSuccess) {
                val fetchedParceiros = result.getOrNull() ?: emptyList()
                state.copy(
                    allParceiros = fetchedParceiros,
                    parceiros = filterParceiros(fetchedParceiros, state.searchQuery),
                    isLoading = false,
                    errorMessage = null
                )
            } else {
                // On failure the previous allParceiros and parceiros stay in place; only the
                // loading flag and the error message change.
                state.copy(
                    isLoading = false,
                    errorMessage = "Erro ao buscar parceiros"
                )
            }
        }
    }

    companion object {
        /**
         * Builds the view model with the SettingsRepository taken from the Application in
         * CreationExtras; checkNotNull throws IllegalStateException if the extras lack the
         * application.
         */
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                val application = checkNotNull(extras[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY])
                return RedeAtendimentoViewModel(
                    RedeAtendimentoRepository(),
                    (application as MainApplication).settingsRepository
                ) as T
            }
        }
    }
}
