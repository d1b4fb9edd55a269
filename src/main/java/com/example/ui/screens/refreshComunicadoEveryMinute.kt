/*
 * Calls atualizarComunicado on the view model right away, then again every minute, until the scope
 * is cancelled.
 */
package com.example.ui.screens

import com.example.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun CoroutineScope.refreshComunicadoEveryMinute(viewModel: HomeViewModel) {
    while (isActive) {
        viewModel.atualizarComunicado()
        // 60000 ms is one minute; a cancellation during the delay ends the loop.
        delay(60000)
    }
}
