/*
 * Fetches a boleto PDF link for one title and opens it in a viewer from a Compose button. A tap
 * calls the app_boleto_request RPC off the main thread and maps the returned status to a message.
 * A "waiting" status starts a countdown that disables the button, and a "ready" URL is checked by
 * safeBoletoPdfUrl before it is launched. After the first successful open, later taps send the
 * refresh flag.
 */
package com.example.ui.components

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.example.data.network.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import java.net.URI
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Only plain https links on the boleto CDN host are opened.
fun safeBoletoPdfUrl(value: String?): String? = value?.takeIf { raw ->
    try {
        // Over-long input is rejected before parsing; a null input never reaches the block and
        // yields null.
        if (raw.length > 4096) return@takeIf false
        // A URI that fails to parse throws, which the catch turns into rejection.
        val uri = URI(raw)
        uri.scheme == "https" && uri.host == "cdn.omie.com.br" &&
            uri.userInfo == null && uri.port == -1 && uri.fragment == null
    } catch (e: Exception) {
        false
    }
}

/**
 * Any status not listed, including the caller's "unavailable", gets the generic failure text.
 */
fun boletoPdfMessage(status: String): String = when (status) {
    "ready" -> "Boleto aberto. Se o link não funcionar, solicite a atualização ou fale com o suporte."
    "waiting" -> "Pedido em fila. Aguarde e consulte o andamento. Não é necessário tocar várias vezes."
    "disabled" -> "A consulta de PDF está temporariamente indisponível. A linha digitável e o suporte continuam disponíveis."
    else -> "Não foi possível obter o PDF agora. Confira sua conexão ou fale com o suporte da Saudora."
}

@Composable
fun BoletoPdfAction(title: Long) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // All state is keyed by title, so switching to another title resets busy, cooldown, refresh
    // and the message.
    var busy by remember(title) { mutableStateOf(false) }
    var waiting by remember(title) { mutableStateOf(false) }
    var refresh by remember(title) { mutableStateOf(false) }
    var cooldown by remember(title) { mutableIntStateOf(0) }
    var message by remember(title) { mutableStateOf("") }
    // Counts the cooldown down one second per recomposition of the key.
    LaunchedEffect(title, cooldown) {
        // Each decrement changes the effect key and restarts it, so 5 ticks down to 0 over about
        // five seconds and then stops.
        if (cooldown > 0) {
            delay(1000)
            cooldown -= 1
        }
    }
    Column {
        Button(
            onClick = {
                busy = true
                scope.launch {
                    try {
                        // The network call runs on the IO dispatcher, and the state updates below
                        // run after it returns.
                        val response = withContext(Dispatchers.IO) {
                            SupabaseClient.client.postgrest.rpc(
                                "app_boleto_request",
                                buildJsonObject {
                                    put("p_title", title)
                                    put("p_refresh", refresh)
                                },
                            ).decodeAs<BoletoPdfResult>()
                        }
                        waiting = response.status == "waiting"
                        message = boletoPdfMessage(response.status)
                        // The server hint is clamped, so 2 becomes 5, 120 becomes 60, and 30 stays
                        // 30.
                        if (waiting) cooldown = response.retryAfter.coerceIn(5, 60)
                        if (response.status == "ready") {
                            val safeUrl = safeBoletoPdfUrl(response.url)
                            if (safeUrl == null) {
                                // A ready status with a rejected or missing URL is reported as a
                                // failure instead of being opened.
                                message = boletoPdfMessage("unavailable")
                            } else {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(safeUrl)))
                                // Later taps then send p_refresh = true, and the label changes to
                                // the update wording.
                                refresh = true
                            }
                        }
                    } catch (e: CancellationException) {
                        // Cancellation is rethrown so that it is not shown as a failed request.
                        throw e
                    } catch (e: Exception) {
                        message = boletoPdfMessage("unavailable")
                    } finally {
                        // Runs on success, failure and cancellation, so the button is never left
                        // stuck busy.
                        busy = false
                    }
                }
            },
            enabled = !busy && cooldown == 0,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                when {
                    busy -> "Consultando…"
                    cooldown > 0 -> "Aguarde ${cooldown}s"
                    waiting -> "Consultar andamento do PDF"
                    refresh -> "Atualizar boleto (PDF)"
                    else -> "Solicitar boleto (PDF)"
                },
            )
        }
        // The message starts empty, so nothing is shown before the first response.
        if (message.isNotBlank()) Text(message)
    }
}
