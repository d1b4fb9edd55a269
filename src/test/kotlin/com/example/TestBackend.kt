package com.example

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.data.network.SupabaseClient
import io.github.jan.supabase.auth.auth
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLooper
import stubs.supabase.SupabaseStandIn

/** The stand-in on the port the app's setting names, with fresh seed data, and a signed-out app client. */
object TestBackend {
    val port = URI(BuildConfig.SUPABASE_URL).port

    fun fresh() {
        SupabaseStandIn.start(port)
        SupabaseStandIn.reset()
        runBlocking { SupabaseClient.client.auth.clearSession() }
    }
}

/** Idles the main looper until [condition] holds (work on other threads included), or fails after [timeoutMs]. */
fun awaitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in $timeoutMs ms" }
        ShadowLooper.idleMainLooper()
        Thread.sleep(20)
    }
}

/** Runs [block] off the main thread while the main looper keeps idling, and returns its result. */
fun <T> runIdling(block: suspend () -> T): T {
    val job = CoroutineScope(Dispatchers.IO).async { block() }
    awaitUntil { job.isCompleted }
    return runBlocking { job.await() }
}

fun ComposeTestRule.waitForText(text: String, timeoutMs: Long = 15_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** Past the splash, types the credentials on the login screen and taps "Entrar". */
fun ComposeTestRule.login(cpf: String, senha: String) {
    waitForText("Entrar")
    onNodeWithText("CPF").performTextInput(cpf)
    onNodeWithText("Senha").performTextInput(senha)
    onNodeWithText("Entrar").performClick()
}
