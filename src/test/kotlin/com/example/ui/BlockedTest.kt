/*
 * Signs in a seeded user whose account is blocked. The test checks that the blocked screen lists
 * only the overdue invoice's payment line and that Sair returns to the login screen.
 */
package com.example.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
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

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h2000dp")
class BlockedTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Before
    fun backend() = TestBackend.fresh()

    @Test
    fun listsOnlyTheOverdueInvoicesAndLogsOut() {
        composeRule.login("11144477735", "Senha@456")
        composeRule.waitForText("Acesso bloqueado")
        // The first payment line, from an overdue invoice, must appear. The second must not.
        composeRule.onNodeWithText("34191.79001 01043.510047 91020.150008 7 84500000018990").assertExists()
        composeRule.onNodeWithText("34191.79001 01043.510047 91020.150016 5 84800000018990").assertDoesNotExist()
        composeRule.onNodeWithText("Sair").performClick()
        composeRule.waitForText("Entrar")
        composeRule.onNodeWithText("Acesso bloqueado").assertDoesNotExist()
    }
}
