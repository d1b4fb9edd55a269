/*
 * Drives the Dependentes screen as the seed titular, against the backend that TestBackend.fresh()
 * prepares before each test. One test runs in order: a valid add, a parentesco refused for its
 * length, an add refused by the plan's limit, and a removal. Each step waits for the screen's
 * message before asserting.
 */
package com.example.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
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
class DependentsTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Before
    fun backend() = TestBackend.fresh()

    /**
     * Fills the four fields found by their labels and taps Adicionar; the birth date is fixed,
     * which is what the Nascimento line checks.
     */
    private fun add(nome: String, cpf: String, parentesco: String) {
        composeRule.onNodeWithText("Nome completo").performTextInput(nome)
        composeRule.onNodeWithText("CPF").performTextInput(cpf)
        composeRule.onNodeWithText("Data de nascimento").performTextInput("05/03/2015")
        composeRule.onNodeWithText("Parentesco").performTextInput(parentesco)
        composeRule.onNodeWithText("Adicionar").performClick()
    }

    @Test
    fun addsRefusesPastTheRulesAndRemoves() {
        composeRule.login("52998224725", "Senha@123")
        composeRule.waitForText("Olá, Maria")
        composeRule.openDrawerItem("Dependentes")
        add("Ana Clara da Silva", "93541134780", "Filha")
        composeRule.waitForText("Dependente adicionado com sucesso!")
        composeRule.onNodeWithText("Ana Clara da Silva").assertExists()
        composeRule.onNodeWithText("Nascimento: 05/03/2015").assertExists()

        add("Rita de Souza", "15350946056", "Prima em segundo grau por parte de mãe")
        composeRule.waitForText("Informe um parentesco com até 30 caracteres.")
        add("Rita de Souza", "15350946056", "Prima")
        composeRule.waitForText("Limite de dependentes do seu plano foi atingido.")
        composeRule.onNodeWithText("Rita de Souza").assertDoesNotExist()

        composeRule.openDrawerItem("Início")
        composeRule.waitForText("Ana Clara da Silva")
        composeRule.openDrawerItem("Dependentes")
        // Index 0 is the first remove button; the assertions show it removes a seed dependente,
        // not the one just added.
        composeRule.onAllNodesWithContentDescription("Remover dependente")[0].performClick()
        composeRule.waitForText("Dependente removido com sucesso!")
        composeRule.onNodeWithText("Pedro Henrique da Silva").assertDoesNotExist()
        composeRule.onNodeWithText("Ana Clara da Silva").assertExists()
    }
}
