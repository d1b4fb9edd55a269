package com.example.ui.screens

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer is closed or its animation is cancelled.
 * Must run in a coroutine; returns once the closing animation ends.
 */
suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
