/*
 * Holds the Brazilian date and money formatters used across the screens, and the invoice card
 * built on them. The card shows the due date and amount on one row and the description below them,
 * then the payment details and the boleto PDF action for the same invoice. PaymentDetailsCard
 * receives the whole invoice, while BoletoPdfAction receives only its idTitulo.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.Fatura
import com.example.ui.components.BoletoPdfAction
import com.example.ui.components.PaymentDetailsCard
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Portuguese (Brazil) locale, under which %,.2f groups thousands with dots and uses a comma for
 * decimals.
 */
private val localeBr: Locale = Locale.Builder().setLanguage("pt").setRegion("BR").build()

/**
 * Turns a yyyy-MM-dd date into dd/MM/yyyy; any other text is returned unchanged.
 */
internal fun formatarDataBr(data: String): String = try {
    // take(10) drops any time part, so a timestamp of the form yyyy-MM-ddTHH:mm:ss is shown as its
    // date alone.
    LocalDate.parse(data.take(10)).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
} catch (e: Exception) {
    // Any parse failure falls back to the raw text, so an unexpected date string is shown as
    // stored instead of failing the card.
    data
}

/**
 * Formats an amount in reais with comma decimals, e.g. 1234.5 -> "R$ 1.234,50".
 */
internal fun formatarValorBr(valor: Double): String = "R$ " + String.format(localeBr, "%,.2f", valor)

@Composable
fun FaturaCard(fatura: Fatura) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Vencimento: ${formatarDataBr(fatura.vencimento)}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text(
                    formatarValorBr(fatura.valor),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
            Text(
                fatura.descricao,
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface
            )
            PaymentDetailsCard(fatura)
            BoletoPdfAction(fatura.idTitulo)
        }
    }
}
