/*
 * Draws one dependent as a card, with name, CPF, birth date and relationship stacked on the left
 * and a delete button on the right. The card removes nothing by itself; the button only calls the
 * onRemove callback supplied by the caller, which decides what removal means.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.Dependente

@Composable
fun DependenteCard(dependente: Dependente, onRemove: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the texts all the width left after the icon button, so a long name
            // wraps instead of pushing the button off the card.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text(
                    dependente.nomeCompleto,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // formatarCpf shows 11 digits as 000.000.000-00; any other value is shown exactly
                // as stored.
                Text(
                    "CPF: ${formatarCpf(dependente.cpfCnpj)}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // formatarDataBr reads only the first ten characters as yyyy-MM-dd and shows text
                // it cannot parse as stored.
                Text(
                    "Nascimento: ${formatarDataBr(dependente.dataNascimento)}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // Shown as stored, without the "Dependente" fallback that DigitalCard applies.
                Text(
                    "Parentesco: ${dependente.parentesco}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // The content description names the action for screen readers, because the icon has no
            // visible label.
            IconButton(onClick = onRemove) {
                Icon(
                    Icons.Default.Delete,
                    contentDescription = "Remover dependente",
                    tint = MaterialTheme.colorScheme.error
                )
            }
        }
    }
}
