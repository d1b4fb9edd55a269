/*
 * Sets up the app's single activity and chooses which screen to show. It locks the activity to
 * portrait, passes the launch intent to the Supabase client's deeplink handling, and then builds
 * the Compose UI. Three view models share the application's repository, and AuthViewModel and
 * HomeViewModel also receive the AppViewModel. A splash timer and the AuthState collected from
 * AppViewModel together select the screen, which Crossfade then displays.
 */
package com.example

import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.Crossfade
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.components.AppFeedbackHost
import com.example.ui.screens.BlockedScreen
import com.example.ui.screens.ChangePasswordScreen
import com.example.ui.screens.HomeScreen
import com.example.ui.screens.LoginScreen
import com.example.ui.screens.SplashScreen
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.viewmodel.AppViewModel
import com.example.ui.viewmodel.AuthState
import com.example.ui.viewmodel.AuthViewModel
import com.example.ui.viewmodel.HomeViewModel
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import io.github.jan.supabase.auth.handleDeeplinks
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * The opt-in is needed for the Accompanist permission calls made inside setContent.
 */
@OptIn(ExperimentalPermissionsApi::class)
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        
        // Deeplink handling runs before any content is built, and it runs only on the intent that
        // created the activity. Any Throwable is printed and swallowed, so a failure here does not
        // stop startup.
        try {
            com.example.data.network.SupabaseClient.client.handleDeeplinks(intent)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        
        enableEdgeToEdge()
        setContent {
            // Permissão de notificação (Android 13+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val permissionState = rememberPermissionState(android.Manifest.permission.POST_NOTIFICATIONS)
                // Because the key is Unit, this runs once when the content first enters
                // composition, and it asks only if the permission is not yet granted.
                LaunchedEffect(Unit) {
                    if (!permissionState.status.isGranted) permissionState.launchPermissionRequest()
                }
            }

            // Plain remember is reset when the activity is recreated, so the splash would show
            // again after a recreation.
            var showSplash by remember { mutableStateOf(true) }

            LaunchedEffect(Unit) {
                delay(1500) // Splash screen duration
                showSplash = false
            }

            val application = application as MainApplication
            // AppViewModel is created first because the other two factories take it as a
            // dependency. viewModel() keeps each instance for the activity's lifetime, so each
            // factory runs only on first creation.
            val appViewModel: AppViewModel = viewModel(
                factory = AppViewModel.Factory(application.repository, application.settingsRepository)
            )
            val authViewModel: AuthViewModel = viewModel(
                factory = AuthViewModel.Factory(application.repository, appViewModel)
            )
            val homeViewModel: HomeViewModel = viewModel(
                factory = HomeViewModel.Factory(application.repository, appViewModel)
            )

            val lifecycleOwner = LocalLifecycleOwner.current
            
            // repeatOnLifecycle starts the block when the activity reaches RESUMED and cancels it
            // when it drops below RESUMED. While resumed, checkSessionAccess is called about once
            // every 1000 ms.
            LaunchedEffect(appViewModel, lifecycleOwner) {
                lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    while (isActive) {
                        appViewModel.checkSessionAccess()
                        delay(1000)
                    }
                }
            }

            val isDarkMode by appViewModel.isDarkMode.collectAsState()

            MyApplicationTheme(darkTheme = isDarkMode) {
                AppFeedbackHost(eventsFlow = appViewModel.uiEvent) {
                    val authState by appViewModel.authState.collectAsState()
                    val faturasAVencer by appViewModel.faturasAVencer.collectAsState()
                    
                    // The splash takes priority until the 1500 ms timer clears it, whatever the
                    // auth state is. After that, Idle, Loading and Error all map to the login
                    // screen.
                    val activeScreen = if (showSplash) {
                        "SPLASH"
                    } else {
                        when (authState) {
                            is AuthState.Idle, is AuthState.Loading, is AuthState.Error -> "LOGIN"
                            is AuthState.RequirePasswordChange -> "CHANGE_PWD"
                            is AuthState.Authenticated, is AuthState.AuthenticatedDependente -> "HOME"
                            is AuthState.Blocked -> "BLOCKED"
                        }
                    }

                    // Crossfade keys its animation on the screen string, not on the state object.
                    // Each branch therefore re-casts authState and draws nothing if the current
                    // state does not match the key.
                    Crossfade(targetState = activeScreen) { screen ->
                        when (screen) {
                            "SPLASH" -> SplashScreen()
                            "LOGIN" -> LoginScreen(authViewModel)
                            "CHANGE_PWD" -> {
                                val state = authState as? AuthState.RequirePasswordChange
                                if (state != null) {
                                    ChangePasswordScreen(state.perfil, authViewModel)
                                }
                            }
                            "HOME" -> {
                                // HOME covers both authenticated variants, so the profile is taken
                                // from whichever variant is active.
                                val perfil =
                                    (authState as? AuthState.Authenticated)?.perfil 
                                        ?: (authState as? AuthState.AuthenticatedDependente)?.perfil
                                if (perfil != null) {
                                    HomeScreen(
                                        perfil = perfil,
                                        faturasAlertas = faturasAVencer,
                                        viewModel = homeViewModel,
                                        appViewModel = appViewModel
                                    )
                                }
                            }
                            "BLOCKED" -> {
                                // BlockedScreen receives the overdue invoices held in the Blocked
                                // state, along with the HomeViewModel.
                                val state = authState as? AuthState.Blocked
                                if (state != null) {
                                    BlockedScreen(state.perfil, state.faturasAtrasadas, homeViewModel)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
