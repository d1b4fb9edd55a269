/*
 * Collects UI events while composed and shows them as snackbars layered over the screen content,
 * at the bottom edge and clear of the navigation bar.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.ui.viewmodel.UIEvent
import kotlinx.coroutines.flow.Flow

/**
 * Shows each ShowSnackbar event as a snackbar over the content, one after another.
 */
@Composable
fun AppFeedbackHost(eventsFlow: Flow<UIEvent>, content: @Composable () -> Unit) {
    val snackbarHostState = remember { SnackbarHostState() }
    // Keyed on the flow, so a new flow instance cancels the old collector and starts a new one.
    LaunchedEffect(eventsFlow) {
        // showSnackbar suspends until the snackbar is dismissed, so the next event waits until the
        // current one is gone.
        eventsFlow.collect { event ->
            when (event) {
                is UIEvent.ShowSnackbar -> snackbarHostState.showSnackbar(event.message)
            }
        }
    }
    Box(Modifier.fillMaxSize()) {
        content()
        // Placed after content so that it is drawn on top of it.
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter).navigationBarsPadding())
    }
}
