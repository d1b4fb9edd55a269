package com.example.ui.screens

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer is closed or its animation is cancelled.
 */
suspend fun closeDrawer6(drawerState: DrawerState) {
                                                drawerState.close()
                                            }
