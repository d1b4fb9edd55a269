/*
 * Renders one list row by looking up the Fatura at the given index in the stored list and showing
 * it with FaturaCard.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.data.model.Fatura

internal class BoletosItemContent(
    private val items: List<Fatura>
) {
    @Composable
    fun invoke(
        currentItemScope: LazyItemScope,
        index: Int
    ) {
        val fatura = items[index]
        FaturaCard(fatura)
    }
}
