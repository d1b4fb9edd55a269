/*
 * Click handler for one category row: it sets the shared sheet flag to false, which closes the
 * sheet, and then passes the category to the view model.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.data.model.Categoria
import com.example.ui.viewmodel.RedeAtendimentoViewModel

internal class CategoriaSelectAction(
    private val viewModel: RedeAtendimentoViewModel,
    private val categoria: Categoria,
    private val showCategoriaSheet: MutableState<Boolean>
): () -> Unit {
    override fun invoke() {
        showCategoriaSheet.value = false
        viewModel.onCategoriaSelected(categoria)
    }
}
