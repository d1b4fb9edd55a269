package com.example.ui.viewmodel

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainApplication
import com.example.TestBackend
import com.example.awaitUntil
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper
import stubs.supabase.SupabaseStandIn

@RunWith(AndroidJUnit4::class)
class AppViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()
    /**
     * Lazy, so the view model is built inside each test, after backend() has run.
     */
    private val viewModel by lazy { AppViewModel(app.repository, app.settingsRepository) }

    @Before
    fun backend() = TestBackend.fresh()

    private fun loginError(cpf: String, senha: String): String {
        viewModel.login(cpf, senha)
        awaitUntil { viewModel.authState.value is AuthState.Error }
        return (viewModel.authState.value as AuthState.Error).message
    }

    @Test
    fun loginErrorsMapToTheirMessages() {
        assertEquals("Por favor, informe a sua senha.", loginError("52998224725", " "))
        assertEquals(
            "CPF ou senha incorretos. Verifique os dados digitados e tente novamente.",
            loginError("00000000191", "qualquer")
        )
        SupabaseStandIn.stop()
        try {
            assertEquals("Sem conexão. Verifique sua internet.", loginError("52998224725", "Senha@123"))
        } finally {
            SupabaseStandIn.start(TestBackend.port)
        }
    }

    @Test
    fun dependentRecheckKeepsTheSessionWhileAcceptedAndEndsItOnceRefused() {
        viewModel.login("28625587887", "CT1001")
        awaitUntil { viewModel.authState.value is AuthState.AuthenticatedDependente }

        viewModel.checkSessionAccess()
        // Twenty-five rounds of idling the main looper and sleeping 20 ms give the re-check about
        // half a second to run.
        repeat(25) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertTrue(viewModel.authState.value is AuthState.AuthenticatedDependente)

        SupabaseStandIn.tables.getValue("dependentes")
            .removeIf { it["cpf_cnpj"]?.jsonPrimitive?.content == "28625587887" }
        viewModel.checkSessionAccess()
        repeat(25) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        // Removing the dependent's row changes nothing yet: a check within 30 s of the last one
        // keeps the session.
        assertTrue("re-checked before 30 s", viewModel.authState.value is AuthState.AuthenticatedDependente)

        // Moves the main looper's clock 31 s ahead, past that window, so the next check queries
        // again and, finding no row, ends the session.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS)
        viewModel.checkSessionAccess()
        awaitUntil { viewModel.authState.value is AuthState.Idle }
    }
}
