/*
 * Draws one category row of a lazy list: the category at the index is tinted when its id matches
 * the selected one in the UI state, and clicking the rounded surface runs a CategoriaSelectAction
 * that holds the view model and the sheet flag.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.data.model.Categoria
import com.example.ui.viewmodel.RedeAtendimentoUiState
import com.example.ui.viewmodel.RedeAtendimentoViewModel

internal class CategoriaItemContent(
    private val items: List<Categoria>,
    private val viewModel: RedeAtendimentoViewModel,
    private val uiState: State<RedeAtendimentoUiState>,
    private val showCategoriaSheet: MutableState<Boolean>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val categoria = items[index]
        // Reading uiState.value here makes the row recompose when the selection changes; only ids
        // are compared.
        val isSelected = categoria.id == uiState.value.selectedCategoria?.id
        val cardShape = RoundedCornerShape(8.dp)
        // Selected rows get green at 10% opacity; the others have no background.
        val cardColor = if (isSelected) Color(0xFF00A859).copy(alpha = 0.1f) else Color.Transparent
        val modifier = Modifier.fillMaxWidth()
        
        // Rebuilt only when the view model or the category changes, not on every recomposition.
        val onClick = remember(viewModel, categoria) {
            CategoriaSelectAction(viewModel, categoria, showCategoriaSheet)
        }
        
        Surface(
            onClick = onClick,
            modifier = modifier,
            shape = cardShape,
            color = cardColor
        ) {
            CategoriaRowContent(categoria, isSelected)
        }
    }
}
