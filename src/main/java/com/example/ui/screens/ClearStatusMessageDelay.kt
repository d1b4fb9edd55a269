/*
 * Waits four seconds and then clears the status message, but only if a message is shown and no
 * location lookup is running. The state is checked once, before the wait.
 */
package com.example.ui.screens

import androidx.compose.runtime.State
import com.example.ui.viewmodel.RedeAtendimentoUiState
import com.example.ui.viewmodel.RedeAtendimentoViewModel
import kotlinx.coroutines.delay

internal suspend fun clearStatusMessageAfterDelay(
    viewModel: RedeAtendimentoViewModel,
    uiState: State<RedeAtendimentoUiState>
) {
    if (uiState.value.statusMessage != null && !uiState.value.isLocating) {
        delay(4000)
        viewModel.clearStatusMessage()
    }
}
