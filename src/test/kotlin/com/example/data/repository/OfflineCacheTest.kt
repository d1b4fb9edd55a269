/*
 * Robolectric tests of the repository's offline cache, run against the SupabaseStandIn server.
 * Each test signs Maria in, then stops the server, resets its data or signs in another user. It
 * then checks what fetchPerfilCompleto and verificarSituacaoFinanceira return and what the cache
 * DAO still holds.
 */
package com.example.data.repository

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainApplication
import com.example.TestBackend
import com.example.data.network.SupabaseClient
import com.example.runIdling
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import stubs.supabase.SupabaseStandIn

@RunWith(AndroidJUnit4::class)
class OfflineCacheTest {
    private val app = ApplicationProvider.getApplicationContext<MainApplication>()
    private val repository get() = app.repository
    private val cache get() = app.database.cacheDao()

    @Before
    fun backend() = TestBackend.fresh()

    /**
     * Restarts the server after every test, because some tests stop it partway through.
     */
    @After
    fun restart() = SupabaseStandIn.start(TestBackend.port)

    /**
     * Runs through runIdling so the suspending repository calls can finish while the main looper
     * keeps idling. Returns the online profile and financial status.
     */
    private fun signInMaria() = runIdling {
        val perfil = repository.login("52998224725", "Senha@123").getOrThrow()
        perfil to repository.verificarSituacaoFinanceira().getOrThrow()
    }

    @Test
    fun cachedProfileAndInvoicesServeTheSameUserWhenTheNetworkFailsAndLogoutClearsThem() {
        val (perfil, status) = signInMaria()
        // With the server down, both fetches must still succeed and match the earlier online
        // results.
        SupabaseStandIn.stop()
        runIdling {
            assertEquals(perfil, repository.fetchPerfilCompleto(perfilId = perfil.id).getOrThrow())
            assertEquals(status.faturasAVencer, repository.verificarSituacaoFinanceira().getOrThrow().faturasAVencer)
            repository.logout()
            assertNull(cache.getPerfil())
            assertNull(cache.getFaturasStatus())
        }
    }

    @Test
    fun unauthorizedResponseWipesTheCachedProfile() {
        val (perfil, _) = signInMaria()
        // After reset, the saved session is answered as unauthorized. The test checks for the
        // session-ended message, an empty profile cache and a failing financial check.
        SupabaseStandIn.reset()
        runIdling {
            val result = repository.fetchPerfilCompleto(perfilId = perfil.id)
            assertEquals("Sua sessão foi encerrada. Entre novamente.", result.exceptionOrNull()?.message)
            assertNull(cache.getPerfil())
            assertTrue(repository.verificarSituacaoFinanceira().isFailure)
        }
    }

    @Test
    fun cachedProfileIsRefusedForAnotherSignedInUser() {
        signInMaria()
        runIdling {
            // Signs João in directly through the auth client, not the repository. Maria's profile
            // therefore stays cached and must be refused once the server is down.
            SupabaseClient.client.auth.signInWith(Email) { email = "joao.pereira@example.com"; password = "Senha@456" }
            assertNotNull(cache.getPerfil())
            SupabaseStandIn.stop()
            assertTrue(repository.fetchPerfilCompleto().isFailure)
        }
    }
}
