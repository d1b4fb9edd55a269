/*
 * Signs Maria in through the repository and adds the same child dependent under changing
 * conditions. It edits the plan row in the server's tables in place and finally stops the server,
 * checking the message each time.
 */
package com.example.ui

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainApplication
import com.example.TestBackend
import com.example.data.model.Dependente
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import stubs.supabase.SupabaseStandIn

/** The messages that adding a dependent gives for the stand-in's refusals. */
@RunWith(AndroidJUnit4::class)
class DependentErrorsTest {
    @Test
    fun eachRefusalHasItsMessage() = runBlocking {
        TestBackend.fresh()
        val repository = ApplicationProvider.getApplicationContext<MainApplication>().repository
        val titular = repository.login("52998224725", "Senha@123").getOrThrow()
        // Returns the failure message, or null if adding succeeded.
        fun add(cpf: String) = runBlocking {
            repository.adicionarDependente(titular.id, Dependente("", cpf, "Ana Clara", "2015-03-05", "Filha"))
                .exceptionOrNull()?.message
        }
        fun limit(value: Int?) {
            val planos = SupabaseStandIn.tables.getValue("planos")
            // Rewrites the first planos row with limite_dependentes set to the value, or to JSON
            // null when the value is null.
            planos[0] = JsonObject(planos[0] + ("limite_dependentes" to (value?.let { JsonPrimitive(it) } ?: JsonNull)))
        }

        // This CPF is already a dependent in the seed data.
        assertEquals("Este dependente já está cadastrado.", add("28625587887"))
        limit(2)
        // With the limit set to 2 the plan counts as full. A null limit gives its own message, and
        // a stopped server gives the general failure message.
        assertEquals("Limite de dependentes do seu plano foi atingido.", add("93541134780"))
        limit(null)
        assertEquals("Limite de dependentes não configurado no plano.", add("93541134780"))
        SupabaseStandIn.stop()
        assertEquals("Falha ao adicionar dependente. Tente novamente.", add("93541134780"))
        SupabaseStandIn.start(TestBackend.port)
    }
}
