/*
 * Renders the sign-in form and a password recovery dialog, both driven by AuthViewModel. The login
 * button calls login with the typed CPF and password, and the collected authState decides whether
 * a spinner replaces the button and whether an error line is shown. The recovery dialog copies the
 * CPF when opened and shows whatever message the reset callback returns.
 */
package com.example.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.ui.viewmodel.AuthState
import com.example.ui.viewmodel.AuthViewModel

@Composable
fun LoginScreen(authViewModel: AuthViewModel) {
    // Each new authState recomposes the form, switching between the button, the spinner and the
    // error text.
    val authState by authViewModel.authState.collectAsState()
    var cpf by remember { mutableStateOf("") }
    var senha by remember { mutableStateOf("") }
    var showForgot by remember { mutableStateOf(false) }
    var forgotMessage by remember { mutableStateOf<String?>(null) }
    // True only for the Loading state; every other state shows the button again.
    val loading = authState is AuthState.Loading

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.drawable.novalogovid),
                contentDescription = "Logo VidMed",
                modifier = Modifier.fillMaxWidth(0.6f).heightIn(max = 64.dp)
            )
            Text("Acesse sua carteirinha", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            OutlinedTextField(
                value = cpf,
                onValueChange = { cpf = it },
                label = { Text("CPF") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = senha,
                onValueChange = { senha = it },
                label = { Text("Senha") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth()
            )
            (authState as? AuthState.Error)?.let {
                // Only the Error state carries a message; other states show nothing here.
                Text(it.message, color = MaterialTheme.colorScheme.error)
            }
            // Swapping the button for a spinner prevents a second login call while one is in
            // flight.
            if (loading) {
                CircularProgressIndicator()
            } else {
                Button(onClick = { authViewModel.login(cpf, senha) }, modifier = Modifier.fillMaxWidth()) {
                    Text("Entrar")
                }
            }
            // The previous result is cleared so a reopened dialog starts without an old message.
            TextButton(onClick = { forgotMessage = null; showForgot = true }) { Text("Esqueci minha senha") }
        }
    }

    if (showForgot) {
        // The remember sits inside the if, so each opening starts from the CPF typed in the form
        // at that moment.
        var forgotCpf by remember { mutableStateOf(cpf) }
        AlertDialog(
            onDismissRequest = { showForgot = false },
            title = { Text("Recuperar senha") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = forgotCpf,
                        onValueChange = { forgotCpf = it },
                        label = { Text("CPF do titular") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                    )
                    // Shows the message from the last reset callback; the success flag is ignored,
                    // so success and failure read alike.
                    forgotMessage?.let { Text(it) }
                }
            },
            confirmButton = {
                Button(onClick = {
                    authViewModel.resetPasswordPorCpf(forgotCpf) { _, message -> forgotMessage = message }
                }) { Text("Enviar link") }
            },
            dismissButton = { TextButton(onClick = { showForgot = false }) { Text("Fechar") } }
        )
    }
}
