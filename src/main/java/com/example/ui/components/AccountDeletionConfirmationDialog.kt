/*
 * Provides a Compose flow for confirming account deletion: a text button opens an alert dialog
 * that warns the deletion is permanent and asks for a contract number. AccountDeletionAction owns
 * the open or closed flag and composes the dialog only while it is set. The dialog owns the typed
 * text. Confirming closes the dialog and then hands the trimmed text to the caller. Dismissing or
 * cancelling only closes it.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * onDismiss serves both the dialog's dismiss request (back press or a tap outside) and the
 * Cancelar button, while onConfirm fires only from the error-coloured button.
 */
@Composable
fun AccountDeletionConfirmationDialog(
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // The dialog leaves composition whenever it closes, so this remembered text is discarded and
    // each reopening starts empty.
    var contract by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Excluir conta permanentemente?") },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text(
                    "A exclusão é definitiva: seu login e os dependentes cadastrados no aplicativo serão apagados, e suas sessões serão encerradas. Esses dados não poderão ser recuperados. Se deseja apenas sair do aplicativo, cancele e use Sair.",
                )
                Text(
                    "Seu contrato não será cancelado. Para voltar ao aplicativo, faça um novo primeiro acesso com e-mail, telefone e nova senha e cadastre novamente os dependentes. Os registros contratuais e financeiros sujeitos a retenção seguem a Política de Privacidade.",
                )
                OutlinedTextField(
                    value = contract,
                    onValueChange = {
                        if (it.length <= 100) contract = it
                    },
                    label = { Text("Número do contrato") },
                    supportingText = { Text("Digite 5 a 100 números ou letras maiúsculas. Use NA se não houver contrato.") },
                    singleLine = true,
                )
            }
        },
        confirmButton = {
            Button(
                onClick = { onConfirm(contract.trim()) },
                enabled = contract.isNotBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
            ) {
                // The enclosing button is enabled only for non-blank text, so whitespace alone
                // cannot confirm, and the caller gets trimmed text, e.g. "  AB123 " arrives as
                // "AB123".
                Text("Excluir conta")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancelar") }
        },
    )
}

@Composable
fun AccountDeletionAction(onConfirm: (String) -> Unit) {
    var isOpen by remember { mutableStateOf(false) }
    TextButton(onClick = { isOpen = true }) { Text("Excluir conta") }
    if (isOpen) {
        // The flag is cleared before forwarding, so the dialog closes on confirm just as on
        // dismiss.
        AccountDeletionConfirmationDialog(
            onDismiss = { isOpen = false },
            onConfirm = {
                isOpen = false
                onConfirm(it)
            },
        )
    }
}
