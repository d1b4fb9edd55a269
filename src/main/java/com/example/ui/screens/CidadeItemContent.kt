/*
 * Draws one city row of a lazy list: the city at the index is tinted when its id matches the
 * selected city in the UI state, and clicking the rounded surface runs a CidadeSelectAction that
 * holds the view model and the city sheet flag.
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

import com.example.data.model.Cidade
import com.example.ui.viewmodel.RedeAtendimentoUiState
import com.example.ui.viewmodel.RedeAtendimentoViewModel

internal class CidadeItemContent(
    private val items: List<Cidade>,
    private val viewModel: RedeAtendimentoViewModel,
    private val uiState: State<RedeAtendimentoUiState>,
    private val showCidadeSheet: MutableState<Boolean>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val cidade = items[index]
        // Reading uiState.value ties recomposition to selection changes; cities match by id alone.
        val isSelected = cidade.id == uiState.value.selectedCidade?.id
        val cardShape = RoundedCornerShape(8.dp)
        // Selected rows use blue at 10% opacity, and the others stay transparent.
        val cardColor = if (isSelected) Color(0xFF2563EB).copy(alpha = 0.1f) else Color.Transparent
        val modifier = Modifier.fillMaxWidth()
        
        // Kept across recompositions until the view model or the city changes.
        val onClick = remember(viewModel, cidade) {
            CidadeSelectAction(viewModel, cidade, showCidadeSheet)
        }
        
        Surface(
            onClick = onClick,
            modifier = modifier,
            shape = cardShape,
            color = cardColor
        ) {
            CidadeRowContent(cidade, isSelected)
        }
    }
}
