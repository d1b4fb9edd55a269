package com.example.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.example.awaitUntil
import com.example.data.network.SupabaseClient
import io.github.jan.supabase.auth.auth
import org.junit.Assert.assertEquals
import stubs.supabase.SupabaseStandIn
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.TestBackend
import com.example.login
import com.example.waitForText
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SignInTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Before
    fun backend() = TestBackend.fresh()

    @Test
    fun titularWithoutOverdueInvoiceReachesHome() {
        // A CPF typed with dots and a dash is accepted like the bare digits.
        composeRule.login("529.982.247-25", "Senha@123")
        composeRule.waitForText("Olá, Maria")
    }

    @Test
    fun titularWithOverdueInvoiceReachesTheBlockedScreen() {
        composeRule.login("11144477735", "Senha@456")
        composeRule.waitForText("Acesso bloqueado")
        composeRule.onNodeWithText("Vencimento", substring = true).assertExists()
    }

    @Test
    fun emptyCpfAndWrongPasswordShowTheirMessages() {
        composeRule.login("", "x")
        composeRule.waitForText("Por favor, preencha o campo de CPF.")
        // Only the CPF is typed now; the wrong-password message relies on the earlier password
        // still being in its field.
        composeRule.onNodeWithText("CPF").performTextInput("52998224725")
        composeRule.onNodeWithText("Entrar").performClick()
        composeRule.waitForText("CPF ou senha incorretos.")
    }

    @Test
    fun firstAccessChangesThePasswordReachesHomeAndTheNewPasswordSignsIn() {
        // On first access the password is the contract, as printSeedLogins lists for seed titulars
        // without a user.
        composeRule.login("39053344705", "CT1003")
        composeRule.waitForText("Crie sua senha")
        composeRule.onNodeWithText("Nova senha").performTextInput("NovaSenha#1")
        composeRule.onNodeWithText("E-mail").performTextInput("ana.souza@example.com")
        composeRule.onNodeWithText("Telefone").performTextInput("11987654321")
        // The phone field shows the digits through the (XX) XXXXX-XXXX mask.
        composeRule.onNodeWithText("(11) 98765-4321").assertExists()
        composeRule.onNodeWithText("Salvar e continuar").performClick()
        composeRule.waitForText("Olá, Ana")

        composeRule.onNodeWithContentDescription("Menu").performClick()
        // Sair is scrolled into view first, since this class runs at the default screen height,
        // not the h2000dp the other UI tests use.
        composeRule.onNodeWithText("Sair").performScrollTo().performClick()
        composeRule.login("39053344705", "NovaSenha#1")
        composeRule.waitForText("Olá, Ana")
    }

    @Test
    fun dependentSignsInAndSeesOnlyTheDependentHome() {
        composeRule.login("28625587887", "CT1001")
        composeRule.waitForText("Olá, Pedro")
        composeRule.onNodeWithText("Dependente").assertExists()
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNodeWithText("Faturas").assertDoesNotExist()
    }

    @Test
    fun forgotPasswordSendsTheLinkWhoseDeepLinkImportsTheSession() {
        composeRule.waitForText("Entrar")
        composeRule.onNodeWithText("Esqueci minha senha").performClick()
        composeRule.onNodeWithText("CPF do titular").performTextInput("00000000191")
        composeRule.onNodeWithText("Enviar link").performClick()
        composeRule.waitForText("CPF não encontrado ou não possui um e-mail cadastrado")
        // performTextReplacement swaps the unknown CPF for the seed titular's instead of appending
        // to it.
        composeRule.onNodeWithText("CPF do titular").performTextReplacement("52998224725")
        composeRule.onNodeWithText("Enviar link").performClick()
        composeRule.waitForText("Link de recuperação enviado para: mar***@example.com")

        // The newest recorded link carries a fresh session in its fragment; opening MainActivity
        // with it as a VIEW intent must leave the shared Supabase client signed in as the titular.
        val link = SupabaseStandIn.recoveryLinks.last()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(composeRule.activity, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(intent).use {
            awaitUntil { SupabaseClient.client.auth.currentUserOrNull() != null }
            assertEquals("maria.silva@example.com", SupabaseClient.client.auth.currentUserOrNull()?.email)
        }
    }
}
