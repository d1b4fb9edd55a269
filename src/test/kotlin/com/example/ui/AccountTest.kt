/*
 * Compose UI tests of the signed-in account drawer, on a screen 2000dp tall, against freshly
 * seeded data with Maria signed in before each test. The tests cover switching dark mode, opening
 * the legal pages, deleting the account and logging out. The helpers read the saved dark-mode flag
 * and the cached invoice status from storage, so effects beyond the UI can be checked.
 */
package com.example.ui

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.example.MainActivity
import com.example.MainApplication
import com.example.TestBackend
import com.example.awaitUntil
import com.example.data.network.SupabaseClient
import com.example.data.repository.SettingsRepository
import com.example.login
import com.example.notifications.NotificationScheduler
import com.example.ui.viewmodel.AppViewModel
import com.example.waitForText
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h2000dp")
class AccountTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    private val app get() = composeRule.activity.application as MainApplication
    /**
     * Uses a new SettingsRepository, so the flag is read apart from the activity's view model.
     */
    private fun darkSaved() = runBlocking { SettingsRepository(app).isDarkModeFlow.first() }
    private fun faturasCache() = runBlocking { app.database.cacheDao().getFaturasStatus() }

    @Before
    fun signIn() {
        TestBackend.fresh()
        composeRule.login("52998224725", "Senha@123")
        composeRule.waitForText("Olá, Maria")
    }

    @Test
    fun themeToggleSwitchesDarkModeAndKeepsIt() {
        // Gets the activity's own AppViewModel so the test can wait on its isDarkMode state.
        val appViewModel = ViewModelProvider(composeRule.activity)[AppViewModel::class.java]
        composeRule.openDrawerItem("Modo escuro")
        // Waits until the state flips before checking the saved value.
        awaitUntil { appViewModel.isDarkMode.value }
        assertTrue(darkSaved())
        composeRule.openDrawerItem("Modo escuro")
        awaitUntil { !appViewModel.isDarkMode.value }
        assertFalse(darkSaved())
    }

    @Test
    fun eachLegalDocumentOpensItsPage() {
        listOf(
            Triple("Termos de Uso", "Ler Termos de Uso", "/termos"),
            Triple("Política de Privacidade", "Ler Política de Privacidade", "/privacidade"),
            Triple("Exclusão de Conta", "Solicitar exclusão pelo site", "/exclusao-de-conta"),
        ).forEach { (item, button, path) ->
            composeRule.openDrawerItem(item)
            composeRule.onNodeWithText(button).performClick()
            // Each button must start an ACTION_VIEW intent for its page's path.
            // nextStartedActivity takes the intent off the queue, so each pass sees only its own
            // intent.
            val opened = shadowOf(composeRule.activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals("https://www.clinora.example$path", opened.dataString)
            // The ✕ tap must close the page before the next drawer item is opened.
            composeRule.onNodeWithText("✕").performClick()
        }
    }

    @Test
    fun deletionRefusesAWrongContractThenEndsEverything() {
        // Saves dark mode first so the test can show that deletion resets it to false.
        runBlocking { SettingsRepository(app).setDarkMode(true) }
        // Matches only the Excluir conta button inside the dialog.
        val confirm = composeRule.onNode(hasText("Excluir conta") and hasAnyAncestor(isDialog()))
        fun delete(contract: String) {
            composeRule.openDrawerItem("Exclusão de Conta")
            composeRule.onNodeWithText("Excluir Minha Conta").performClick()
            composeRule.onNodeWithText("Número do contrato").performTextInput(contract)
            confirm.performClick()
        }
        // A wrong contract number is refused with a message, and the cached invoice status is
        // kept.
        delete("CT9999")
        composeRule.waitForText("O contrato informado não confere com o seu cadastro.")
        assertNotNull(faturasCache())

        // With Maria's contract the deletion goes through. The test then requires no session, no
        // cached invoices, dark mode off, reminders disabled and no enqueued reminder.
        delete("CT1001")
        composeRule.waitForText("Entrar")
        assertNull(SupabaseClient.client.auth.currentSessionOrNull())
        assertNull(faturasCache())
        assertFalse(darkSaved())
        assertFalse(NotificationScheduler.remindersEnabled(app))
        val reminders = WorkManager.getInstance(app).getWorkInfosForUniqueWork("DailyHealthReminder").get()
        assertTrue(reminders.none { it.state == WorkInfo.State.ENQUEUED })
    }

    @Test
    fun logoutReturnsToLoginAndClearsTheCache() {
        // Sign-in filled the invoice cache, so its absence afterwards shows that logout cleared
        // it.
        assertNotNull(faturasCache())
        composeRule.openDrawerItem("Sair")
        composeRule.waitForText("Entrar")
        assertNull(faturasCache())
        assertNull(SupabaseClient.client.auth.currentSessionOrNull())
    }
}
