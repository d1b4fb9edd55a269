/*
 * Plain unit tests, with no device or backend, for rules the screens rely on: which boleto PDF
 * links may be opened, the text for each PDF status and for each account deletion error code, the
 * parentesco length rule, and the phone mask's cursor mapping.
 */
package com.example.ui

import androidx.compose.ui.text.AnnotatedString
import com.example.data.model.accountDeletionFailureMessage
import com.example.ui.screens.BrPhoneVisualTransformation
import com.example.ui.components.boletoPdfMessage
import com.example.ui.components.safeBoletoPdfUrl
import com.example.ui.util.isValidParentesco
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
    @Test
    fun onlyPlainHttpsLinksOnTheBoletoHostAreOpened() {
        val ok = "https://cdn.omie.com.br/boletos/9001002.pdf"
        assertEquals(ok, safeBoletoPdfUrl(ok))
        // Each rejected value differs from the accepted link in one way: no value, plain http, a
        // longer host, another host, user info, an explicit port, a fragment, a space, a script
        // scheme, or a 4 100-character path. Each input serves as its own failure message.
        listOf(
            null,
            "http://cdn.omie.com.br/boletos/1.pdf",
            "https://cdn.omie.com.br.example.com/boletos/1.pdf",
            "https://evil.example/boletos/1.pdf",
            "https://user@cdn.omie.com.br/boletos/1.pdf",
            "https://cdn.omie.com.br:8443/boletos/1.pdf",
            "https://cdn.omie.com.br/boletos/1.pdf#page",
            "https://cdn.omie.com.br/boletos/1 2.pdf",
            "javascript:alert(1)",
            "https://cdn.omie.com.br/" + "a".repeat(4100),
        ).forEach { assertNull(it, safeBoletoPdfUrl(it)) }
    }

    @Test
    fun eachPdfStatusHasItsMessageAndAnyOtherTheFailure() {
        assertTrue(boletoPdfMessage("ready").startsWith("Boleto aberto"))
        assertTrue(boletoPdfMessage("waiting").startsWith("Pedido em fila"))
        assertTrue(boletoPdfMessage("disabled").contains("temporariamente indisponível"))
        val failure = boletoPdfMessage("unavailable")
        assertTrue(failure.startsWith("Não foi possível obter o PDF"))
        assertEquals(failure, boletoPdfMessage("error"))
        // Statuses match in exact case, so READY gets the failure text.
        assertEquals(failure, boletoPdfMessage("READY"))
    }

    @Test
    fun eachDeletionErrorCodeHasItsMessage() {
        val generic = accountDeletionFailureMessage(null)
        assertTrue(generic.startsWith("Não foi possível confirmar a exclusão"))
        val codes = listOf("unauthenticated", "contract_required", "contract_mismatch", "contract_unavailable", "mfa_required")
        val messages = codes.map { accountDeletionFailureMessage(it) }
        assertEquals(codes.size + 1, (messages + generic).toSet().size)
        assertTrue(messages[2].startsWith("O contrato informado não confere"))
        assertEquals(messages[3], accountDeletionFailureMessage("account_not_unique"))
        assertEquals(generic, accountDeletionFailureMessage("CONTRACT_MISMATCH"))
        assertEquals(generic, accountDeletionFailureMessage("other"))
    }

    @Test
    fun parentescoIsNonBlankAndAtMost30Characters() {
        assertTrue(isValidParentesco("Filho"))
        assertTrue(isValidParentesco("a".repeat(30)))
        assertFalse(isValidParentesco("a".repeat(31)))
        assertFalse(isValidParentesco(""))
        assertFalse(isValidParentesco("   "))
    }

    @Test
    fun thePhoneMaskPlacesTheCursorByTheDigitsBeforeItWhenTheTextHoldsOtherCharacters() {
        val masked = BrPhoneVisualTransformation().filter(AnnotatedString("11 9"))
        assertEquals("(11) 9", masked.text.text)
        // For 11 9, offset 0 stays 0 and offset 1, after the first digit, maps to 2. Offset 2,
        // after both digits, maps to 5, past the closing parenthesis and space. Offset 3, after
        // the typed space, also maps to 5, since still only two digits precede it. Offset 4, after
        // the 9, maps to 6.
        assertEquals(listOf(0, 2, 5, 5, 6), (0..4).map { masked.offsetMapping.originalToTransformed(it) })
    }
}
