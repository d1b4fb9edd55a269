/*
 * Immutable screen state with no behaviour of its own; each field defaults to an empty list, null,
 * false or an empty query.
 */
package com.example.ui.viewmodel

import com.example.data.model.Categoria
import com.example.data.model.Cidade
import com.example.data.model.ParceiroComServicos

/**
 * The generated copy lets a new state differ from the old one in only the named fields.
 */
data class RedeAtendimentoUiState(
    val cidades: List<Cidade> = emptyList(),
    val categorias: List<Categoria> = emptyList(),
    val allParceiros: List<ParceiroComServicos> = emptyList(),
    val parceiros: List<ParceiroComServicos> = emptyList(),
    val selectedCidade: Cidade? = null,
    val selectedCategoria: Categoria? = null,
    val searchQuery: String = "",
    val isLoading: Boolean = false,
    val isLocating: Boolean = false,
    val errorMessage: String? = null,
    val statusMessage: String? = null,
    val usesGpsLocation: Boolean = false
)
