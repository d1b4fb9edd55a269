package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.data.model.Dependente
import com.example.ui.viewmodel.HomeViewModel

internal class DependentesItemContent(
    private val items: List<Dependente>,
    private val viewModel: HomeViewModel
) {
    @Composable
    fun invoke(
        currentItemScope: LazyItemScope,
        index: Int
    ) {
        val dependente = items[index]
        // Keyed on viewModel and dependente, so the removal lambda is rebuilt only when either
        // changes and always removes this item's id.
        val onRemove = remember(viewModel, dependente) { { viewModel.removerDependente(dependente.id) } }
        DependenteCard(dependente, onRemove)
    }
}
