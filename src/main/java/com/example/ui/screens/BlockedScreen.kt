/*
 * Draws the screen shown in place of the app while the plan has overdue invoices: a lock icon, a
 * greeting, an explanation, the overdue invoices in a list, and a sign-out button. The invoice
 * rows come from BoletosItemContent, the same list content used by the invoices section. Only the
 * list scrolls; the texts above it and the button below it stay fixed.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.data.model.Fatura
import com.example.data.model.Perfil
import com.example.ui.viewmodel.HomeViewModel

/**
 * perfil supplies only the name in the greeting, and homeViewModel is used only to sign out.
 */
@Composable
fun BlockedScreen(perfil: Perfil, faturasAtrasadas: List<Fatura>, homeViewModel: HomeViewModel) {
    // The overdue invoices use the same list pieces as the invoices section.
    val faturaContent = remember(faturasAtrasadas) { BoletosItemContent(faturasAtrasadas) }

    Scaffold { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Icon(
                Icons.Default.Lock,
                contentDescription = null,
                modifier = Modifier.size(48.dp),
                tint = MaterialTheme.colorScheme.error
            )
            Text(
                "Acesso bloqueado",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onBackground
            )
            Text(
                "Olá, ${perfil.nomeCompleto}.",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onBackground
            )
            Text(
                "Existem faturas em atraso no seu plano. " +
                    "Regularize o pagamento para voltar a acessar o aplicativo.",
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onBackground
            )
            // weight(1f) gives the list whatever height is left after the header texts and the
            // button. The button therefore stays at the bottom and only the invoices scroll.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Keys are built from each invoice's idTitulo, and content types come from the
                // same faturasAtrasadas list as faturaContent. Index i therefore refers to the
                // same invoice for the key, the type and the drawn row.
                items(
                    count = faturasAtrasadas.size,
                    key = BoletosItemKey({ it.idTitulo }, faturasAtrasadas),
                    contentType = BoletosItemContentType(BoletosNullContentType, faturasAtrasadas)
                ) { index ->
                    faturaContent.invoke(this, index)
                }
            }
            // Signing out is the only action offered here. The button uses fixed navy and white
            // instead of the theme colours.
            Button(
                onClick = { homeViewModel.logout() },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1E3A8A), contentColor = Color.White)
            ) {
                Text("Sair")
            }
        }
    }
}
