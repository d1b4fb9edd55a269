/*
 * Holds the CPF formatter shared by the card screens, and the member card. DigitalCard chooses its
 * background, padding, elevation and name size from destaque, and its role badge from isTitular
 * and parentesco. It then lays out the plan and the badge on a top row, with the name and CPF
 * below.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Formats an 11-digit CPF as 000.000.000-00; any other value is returned unchanged.
 */
internal fun formatarCpf(cpf: String): String {
    // Punctuation is stripped first, so an input that is already formatted, such as
    // 123.456.789-09, comes out as the same text.
    val digitos = cpf.filter { it.isDigit() }
    // Anything that is not exactly 11 digits, such as a 14-digit CNPJ, is returned as given,
    // punctuation included.
    if (digitos.length != 11) return cpf
    // Groups the digits 3+3+3+2, so 12345678909 becomes 123.456.789-09.
    return "${digitos.substring(0, 3)}.${digitos.substring(3, 6)}.${digitos.substring(6, 9)}-${digitos.substring(9)}"
}

/**
 * The member's digital card. isTitular labels the card "Titular"; otherwise the relationship is
 * shown, or "Dependente" when there is none. destaque marks the signed-in person's own card, drawn
 * with the blue-to-navy gradient and a larger name; the dependents' cards are solid navy.
 */
@Composable
fun DigitalCard(
    nome: String,
    cpf: String,
    plano: String,
    isTitular: Boolean,
    destaque: Boolean,
    parentesco: String?
) {
    // fundo is painted on the inner column, which fills the card and is clipped to its rounded
    // shape. It covers the card's own navy container colour, so the gradient appears only on the
    // highlighted card.
    val fundo = if (destaque) {
        Brush.linearGradient(listOf(Color(0xFF2563EB), Color(0xFF1E3A8A)))
    } else {
        SolidColor(Color(0xFF1E3A8A))
    }
    // A titular always reads "Titular", even when parentesco is set. For a dependent, a null or
    // blank parentesco falls back to "Dependente": null or " " gives "Dependente", while "Filho"
    // gives "Filho".
    val papel = if (isTitular) "Titular" else parentesco?.takeIf { it.isNotBlank() } ?: "Dependente"

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF1E3A8A), contentColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = if (destaque) 6.dp else 2.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(fundo)
                .padding(if (destaque) 20.dp else 16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) lets a long plan name take the free width while leaving room for the
                // badge on its right.
                Text(
                    plano,
                    modifier = Modifier.weight(1f),
                    color = Color.White.copy(alpha = 0.9f),
                    style = MaterialTheme.typography.labelLarge
                )
                Surface(
                    shape = RoundedCornerShape(50),
                    color = Color.White.copy(alpha = 0.2f),
                    contentColor = Color.White
                ) {
                    Text(
                        papel,
                        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
            Text(
                nome,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = if (destaque) MaterialTheme.typography.titleLarge else MaterialTheme.typography.titleMedium
            )
            Text(
                "CPF: ${formatarCpf(cpf)}",
                color = Color.White.copy(alpha = 0.9f),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
