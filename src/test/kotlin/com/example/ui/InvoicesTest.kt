package com.example.ui

import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.TestBackend
import com.example.login
import com.example.waitForText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h2000dp")
class InvoicesTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Before
    fun backend() = TestBackend.fresh()

    @Test
    fun copiesTheLineShowsTheFallbackAndOpensThePdfAfterTheWait() {
        composeRule.login("52998224725", "Senha@123")
        composeRule.waitForText("Olá, Maria")
        composeRule.openDrawerItem("Faturas")
        composeRule.waitForText("Linha digitável")
        composeRule.onNodeWithText("Os dados do boleto não estão disponíveis", substring = true).assertExists()

        composeRule.onNodeWithContentDescription("Copiar Linha Digitável").performClick()
        val clip = composeRule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("23793.38128 60000.000003 00000.000418 2 84650000028990", clip.getItemAt(0).text.toString())

        // A label may show on several faturas; onFirst takes the first match in the semantics
        // tree.
        val pdf = { label: String -> composeRule.onAllNodesWithText(label).onFirst() }
        pdf("Solicitar boleto (PDF)").performClick()
        composeRule.waitForText("Pedido em fila")
        composeRule.waitForText("Aguarde")
        composeRule.mainClock.advanceTimeBy(6_000)
        pdf("Consultar andamento do PDF").performClick()
        composeRule.waitForText("Atualizar boleto (PDF)")
        // nextStartedActivity removes the intent it returns, so the wait at the end sees only an
        // activity started by the Atualizar tap.
        val opened = shadowOf(composeRule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://cdn.omie.com.br/boletos/9001002.pdf", opened.dataString)

        pdf("Atualizar boleto (PDF)").performClick()
        composeRule.waitUntil(15_000) { shadowOf(composeRule.activity).nextStartedActivity != null }
    }
}
