/*
 * Renders one announcement as a card with a heading, title, message, an optional external-link
 * button and a close button. Colours come from one of two fixed palettes, chosen by how dark the
 * theme background is. The card keeps no visibility state of its own: closing is handed to the
 * caller through onDismiss.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.example.data.model.Comunicado

@Composable
fun ComunicadoCard(
    comunicado: Comunicado,
    onDismiss: () -> Unit
) {
    val uriHandler = LocalUriHandler.current
    // Luminance runs from 0 to 1, so any background below the midpoint selects the dark palette; a
    // near-black background gives about 0 and picks the dark colours.
    val isDark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    // content becomes the card's default colour for text and the icon, while primary colours only
    // the two buttons.
    val content = if (isDark) Color(0xFFE3F0FF) else Color(0xFF153D68)
    val primary = if (isDark) Color(0xFF9BCCFF) else Color(0xFF005A9C)
    Card(
        border = BorderStroke(
            1.dp,
            if (isDark) Color(0xFF3E6587) else Color(0xFFC3DCF4)
        ),
        colors = CardDefaults.cardColors(
            containerColor = if (isDark) Color(0xFF15344D) else Color(0xFFEAF4FF),
            contentColor = content
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // A null content description makes accessibility services skip the icon; the
                // heading text beside it carries the meaning.
                Icon(Icons.Default.Campaign, null, modifier = Modifier.size(22.dp))
                Text("Comunicado Clinora", style = MaterialTheme.typography.labelLarge)
            }

            Text(comunicado.titulo, style = MaterialTheme.typography.titleMedium)
            Text(comunicado.mensagem, style = MaterialTheme.typography.bodyMedium)

            // SpaceBetween puts the link button at the start and the close button at the end; with
            // only one child, the close button sits at the start.
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth()
            ) {
                val link = comunicado.link
                if (link != null && link.startsWith("https://")) {
                    // runCatching swallows any exception thrown by openUri, such as when no app
                    // can handle the URI, so a tap may do nothing rather than crash.
                    TextButton(
                        onClick = {
                            runCatching { uriHandler.openUri(link) }
                        },
                        colors = ButtonDefaults.textButtonColors(contentColor = primary)
                    ) {
                        Text("Saiba mais")
                    }
                }
                TextButton(
                    onClick = onDismiss,
                    colors = ButtonDefaults.textButtonColors(contentColor = primary)
                ) {
                    Text("Fechar")
                }
            }
        }
    }
}
