/*
 * Suspends until the Material 3 drawer has finished opening, so it must run inside a coroutine.
 */
package com.example.ui.screens

import androidx.compose.material3.DrawerState

internal suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
