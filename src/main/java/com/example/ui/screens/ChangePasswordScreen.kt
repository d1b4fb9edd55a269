/*
 * Draws the first-access form where the member sets a new password, a recovery e-mail and a
 * recovery phone, then passes all three with the profile to
 * AuthViewModel.updatePasswordAndProceed. The typed values live only in this composable's
 * remembered state. The save button stays disabled until every field holds non-blank text; no
 * other format or length check is made here.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.data.model.Perfil
import com.example.ui.viewmodel.AuthViewModel

/**
 * perfil supplies the name in the greeting and is passed on unchanged, together with the form
 * values, when the member saves.
 */
@Composable
fun ChangePasswordScreen(perfil: Perfil, authViewModel: AuthViewModel) {
    // remember, not rememberSaveable, so the typed values are not restored if the activity is
    // recreated, for example on rotation.
    var novaSenha by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var telefone by remember { mutableStateOf("") }

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)
        ) {
            Text("Crie sua senha", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text("Olá, ${perfil.nomeCompleto}. Cadastre a nova senha, o e-mail e o telefone de recuperação.")
            // PasswordVisualTransformation only masks what is displayed; novaSenha still holds the
            // plain text that is sent on save.
            OutlinedTextField(
                value = novaSenha,
                onValueChange = { novaSenha = it },
                label = { Text("Nova senha") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = email,
                onValueChange = { email = it },
                label = { Text("E-mail") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = Modifier.fillMaxWidth()
            )
            // Only digits are kept (at most 11); the mask shows them as (DD) DDDDD-DDDD.
            OutlinedTextField(
                value = telefone,
                onValueChange = { telefone = it.filter(Char::isDigit).take(11) },
                label = { Text("Telefone") },
                singleLine = true,
                visualTransformation = BrPhoneVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth()
            )
            // telefone reaches the view model as bare digits, at most 11, because the mask applies
            // only on display: typing (11) 98765-4321 stores 11987654321. A field holding only
            // spaces counts as blank and keeps the button disabled.
            Button(
                onClick = { authViewModel.updatePasswordAndProceed(perfil, novaSenha, email, telefone) },
                enabled = novaSenha.isNotBlank() && email.isNotBlank() && telefone.isNotBlank(),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Salvar e continuar")
            }
        }
    }
}
