/*
 * Shows a modal dialog for the legal document picked by LegalDocumentType. It has a header with an
 * icon and title, a scrollable body with a button that opens the document's officialUrl in an
 * external app, and a footer of actions. The account-deletion type changes three things: the
 * dialog takes a fixed share of the window height, the body adds ExclusaoContaContent, and if
 * onConfirm is given the footer offers a destructive confirm button. Every close path, including
 * the outside-tap or back dismiss request, calls onDismiss, so the caller must remove the dialog
 * from composition there.
 */
package com.example.ui.components

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

private const val LEGAL_SITE_BASE = "https://www.clinica.example"

/**
 * Exibe o documento legal indicado, com um botão que abre a versão oficial no site.
 */
@Composable
fun LegalViewerDialog(
    type: LegalDocumentType,
    onDismiss: () -> Unit,
    onConfirm: (() -> Unit)? = null
) {
    // Read once per composition and used by the openSite lambda both to launch the browser intent
    // and to show the fallback Toast.
    val context = LocalContext.current

    // usePlatformDefaultWidth = false removes the platform's default dialog width, so the
    // Surface's fillMaxWidth(0.94f) sets the width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // Width is always 94% of the window, while the height rule depends on the document type.
        Surface(
            modifier = Modifier
                .fillMaxWidth(0.94f)
                .then(
                    if (type == LegalDocumentType.EXCLUSAO_CONTA) {
                        // Deletion gets a fixed 85% of the window height, so its long body has a
                        // stable area to scroll in.
                        Modifier.fillMaxHeight(0.85f)
                    } else {
                        // Other types only get a 540.dp ceiling, so a short body lets the dialog
                        // shrink to fit its content.
                        Modifier.heightIn(max = 540.dp)
                    }
                ),
            shape = MaterialTheme.shapes.extraLarge,
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp
        ) {
            Column(modifier = Modifier.fillMaxWidth().padding(20.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the icon and title all width left after the close button,
                    // so a long title wraps instead of pushing the button off.
                    Row(
                        modifier = Modifier.weight(1f),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        // The when picks one icon per document type and must cover every type the
                        // enum allows.
                        Icon(
                            imageVector = when (type) {
                                LegalDocumentType.TERMOS_DE_USO -> Icons.Default.Description
                                LegalDocumentType.POLITICA_PRIVACIDADE -> Icons.Default.PrivacyTip
                                LegalDocumentType.EXCLUSAO_CONTA -> Icons.Default.Security
                            },
                            contentDescription = null,
                            modifier = Modifier.size(26.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                        // The inner weight lets the title wrap beside the fixed 26.dp icon.
                        Text(
                            text = type.title,
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    IconButton(onClick = onDismiss) { Text("✕") }
                }

                HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

                val scrollState = rememberScrollState()
                // weight(1f) lets the body scroll inside the space left between the dividers. fill
                // is true only for deletion, so the body fills the 85% height. For other types
                // fill is false, so a short body takes only its own height, up to the 540.dp cap.
                Column(
                    modifier = Modifier
                        .weight(1f, fill = type == LegalDocumentType.EXCLUSAO_CONTA)
                        .verticalScroll(scrollState)
                        .padding(vertical = 4.dp)
                ) {
                    Text(
                        text = "Consulte o documento completo e atualizado no site oficial da Clínica Exemplo.",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // Keyed on context and type, so one lambda instance is reused across
                    // recompositions and rebuilt only when either key changes.
                    val openSite = remember(context, type) {
                        {
                            try {
                                // ACTION_VIEW with the document's officialUrl hands the link to
                                // whatever app handles it, usually a browser.
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(type.officialUrl)))
                            } catch (_: ActivityNotFoundException) {
                                // If no installed app can handle the intent, the URL is shown in a
                                // long Toast so the user can still reach it by hand.
                                Toast.makeText(context, "Nenhum navegador disponível. Acesse ${type.officialUrl}", Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                    // The same openSite action serves every type; only the label changes.
                    OutlinedButton(onClick = openSite) {
                        Text(
                            when (type) {
                                LegalDocumentType.TERMOS_DE_USO -> "Ler Termos de Uso"
                                LegalDocumentType.POLITICA_PRIVACIDADE -> "Ler Política de Privacidade"
                                LegalDocumentType.EXCLUSAO_CONTA -> "Solicitar exclusão pelo site"
                            }
                        )
                    }
                    // Only deletion adds the extra explanatory text, placed after the site button
                    // inside the same scrolling column.
                    if (type == LegalDocumentType.EXCLUSAO_CONTA) {
                        ExclusaoContaContent()
                    }
                }

                HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The destructive pair appears only when the type is deletion and a callback
                    // exists. A deletion dialog without onConfirm falls back to the single
                    // acknowledge button and stays read-only.
                    if (type == LegalDocumentType.EXCLUSAO_CONTA && onConfirm != null) {
                        // The keep-account button does the same as dismissing, without confirming.
                        OutlinedButton(onClick = onDismiss, modifier = Modifier.padding(end = 8.dp)) { Text("Manter Contato Online") }
                        // Remembered with both callbacks as keys, so a new lambda is built only
                        // when the caller passes different callbacks.
                        val confirmAction = remember(onDismiss, onConfirm) {
                            {
                                // onDismiss runs before onConfirm, so the caller's dismiss
                                // handling happens before its deletion handler is called.
                                onDismiss()
                                onConfirm()
                            }
                        }
                        Button(
                            onClick = confirmAction,
                            colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                        ) { Text("Excluir Minha Conta") }
                    } else {
                        // In every case except deletion with a confirm callback, a single button
                        // just closes the dialog.
                        Button(onClick = onDismiss, colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)) { Text("Entendido") }
                    }
                }
            }
        }
    }
}

/**
 * Emits its title, spacer and body text straight into the caller's scrolling Column with no layout
 * of its own, so it relies on LegalViewerDialog for padding and scrolling. The body text only
 * describes the deletion steps to the user; this composable takes no action and calls nothing.
 */
@Composable
private fun ExclusaoContaContent() {
    Text(text = "Exclusão de Conta e Dados Pessoais", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
    Spacer(Modifier.height(8.dp))
    Text(
        text = "Em conformidade com a LGPD e as políticas do Google Play:\n\n" +
                "1. SOLICITAÇÃO DE EXCLUSÃO\n" +
                "Você pode solicitar o encerramento da sua conta e a remoção das credenciais de acesso ao aplicativo a qualquer momento enviando um e-mail para:\n" +
                "sac@clinica.example\n\n" +
                "2. O QUE É EXCLUÍDO\n" +
                "• Credenciais de login no aplicativo (senha, token de autenticação e sessões).\n" +
                "• Banco de dados em cache offline armazenado neste dispositivo.\n" +
                "• Preferências de notificação e personalização.\n\n" +
                "3. O QUE É RETIDO POR OBRIGAÇÃO LEGAL\n" +
                "Conforme o Artigo 16, Inciso I da LGPD, os registros de faturas fiscais emitidas, quitações financeiras e histórico de titularidade de convênio são legalmente mantidos arquivados internamente pelo prazo prescricional de 5 anos (Código Civil e Código Tributário Nacional), não sendo disponibilizados para acesso público.\n\n" +
                "4. AÇÃO NO APLICATIVO\n" +
                "Ao clicar em 'Excluir Minha Conta', confirme o número do contrato. O aplicativo só encerra a sessão e limpa o cache depois que o servidor confirma a exclusão do acesso. Se houver erro, a conta permanece conectada e uma mensagem orienta o atendimento. Os registros contratuais e financeiros sujeitos a retenção são preservados. Para solicitar exclusão e acompanhar o atendimento, utilize também a página oficial acima.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium
    )
}
