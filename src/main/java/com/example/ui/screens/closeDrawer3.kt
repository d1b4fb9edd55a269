package com.example.ui.screens

import androidx.compose.material3.DrawerState

/**
 * Must run in a coroutine; returns once the closing animation ends.
 */
suspend fun closeDrawer3(drawerState: DrawerState) {
                                                    drawerState.close()
                                                }
