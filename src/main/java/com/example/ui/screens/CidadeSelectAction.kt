/*
 * Click handler for one city row: it hides the city sheet through the shared flag, then passes the
 * city to the view model with a fixed true argument.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.model.Cidade
import com.example.ui.viewmodel.RedeAtendimentoViewModel

internal class CidadeSelectAction(
    private val viewModel: RedeAtendimentoViewModel,
    private val cidade: Cidade,
    private val showCidadeSheet: MutableState<Boolean>
): () -> Unit {
    override fun invoke() {
        showCidadeSheet.value = false
        viewModel.onCidadeSelected(cidade, true)
    }
}
