/*
 * Checks what each kind of account sees on the home screen, and holds openDrawerItem, the drawer
 * helper the other UI tests share.
 */
package com.example.ui

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.TestBackend
import com.example.login
import com.example.waitForText
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Opens the drawer and taps [item]. */
internal fun ComposeTestRule.openDrawerItem(item: String) {
    // onNodeWithText fails when more than one node matches, so item must be the only node with
    // that text once the drawer is open.
    onNodeWithContentDescription("Menu").performClick()
    onNodeWithText(item).performClick()
}

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h2000dp")
class HomeTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Before
    fun backend() = TestBackend.fresh()

    @Test
    fun titularSeesTheNoticeTheAlertsAndEveryCard() {
        composeRule.login("52998224725", "Senha@123")
        composeRule.waitForText("Atendimento no feriado")
        // The seed gives this titular two faturas with due-date alerts; the notice and the cards
        // of the titular and each dependente show at once.
        composeRule.onAllNodesWithText("Fatura com vencimento em", substring = true).assertCountEquals(2)
        composeRule.onNodeWithText("Maria Aparecida da Silva").assertExists()
        composeRule.onNodeWithText("Pedro Henrique da Silva").assertExists()
        composeRule.onNodeWithText("Carlos Eduardo da Silva").assertExists()
        composeRule.onNodeWithText("Fechar").performClick()
        composeRule.onNodeWithText("Atendimento no feriado").assertDoesNotExist()
    }

    @Test
    fun dependentSeesOwnCard() {
        composeRule.login("28625587887", "CT1001")
        composeRule.waitForText("Olá, Pedro")
        composeRule.onNodeWithText("Pedro Henrique da Silva").assertExists()
        // The card prints the CPF in the dotted 000.000.000-00 form, and the titular's card is
        // absent.
        composeRule.onNodeWithText("CPF: 286.255.878-87").assertExists()
        composeRule.onNodeWithText("Maria Aparecida da Silva").assertDoesNotExist()
    }
}
