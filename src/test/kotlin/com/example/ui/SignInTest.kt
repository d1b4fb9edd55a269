package com.example.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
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
        composeRule.login("529.982.247-25", "Senha@123")
        composeRule.waitForText("Olá, Maria")
    }

    @Test
    fun titularWithOverdueInvoiceReachesTheBlockedScreen() {
        composeRule.login("11144477735", "Senha@456")
        composeRule.waitForText("Acesso bloqueado")
        composeRule.onNodeWithText("Vencimento", substring = true).assertExists()
    }
}
