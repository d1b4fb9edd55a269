package com.example.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.MainApplication
import com.example.TestBackend
import com.example.awaitUntil
import com.example.data.model.normalizeForSearch
import com.example.data.repository.RedeAtendimentoRepository
import com.example.data.repository.dataStore
import com.example.login
import com.example.ui.viewmodel.RedeAtendimentoViewModel
import com.example.waitForText
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.supabase.SupabaseStandIn

// Tall enough for every partner card of a city to be composed.
@Config(qualifiers = "w360dp-h900dp")
@RunWith(AndroidJUnit4::class)
class RedeAtendimentoTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<MainActivity>()

    @Before
    fun backend() {
        TestBackend.fresh()
        // The settings DataStore outlives a test; no city is saved at a first start.
        runBlocking { composeRule.activity.dataStore.edit { it.clear() } }
    }

    /**
     * Signs in and waits for any greeting. It then runs before, between sign-in and the first Rede
     * load, and opens Rede from the drawer; the defaults are the seed titular.
     */
    private fun openRede(cpf: String = "52998224725", senha: String = "Senha@123", before: () -> Unit = {}) {
        composeRule.login(cpf, senha)
        composeRule.waitForText("Olá,")
        before()
        composeRule.onNodeWithContentDescription("Menu").performClick()
        composeRule.onNodeWithText("Rede de Atendimento").performClick()
    }

    /**
     * Taps the last node with the item's text, since that text can already be on screen, for
     * example as the value of the other picker.
     */
    private fun pick(button: String, item: String) {
        composeRule.onNodeWithText(button).performClick()
        composeRule.waitForText(item)
        composeRule.onAllNodesWithText(item).onLast().performClick()
    }

    private fun shows(text: String) = composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Pairs a new repository with the app's own settingsRepository and blocks until the first load
     * ends, as a fresh start would.
     */
    private fun newViewModel() = RedeAtendimentoViewModel(
        RedeAtendimentoRepository(), (composeRule.activity.application as MainApplication).settingsRepository
    ).also { vm -> awaitUntil { !vm.uiState.value.isLoading } }

    @Test
    fun firstCityLoadsWithItsPartnersAndAChosenCityComesBackAtTheNextStart() {
        openRede()
        composeRule.waitForText("Drogaria Bem-Estar")
        // With no saved city the screen opens on Campinas, whose partners include no laboratory.
        assertTrue(shows("Campinas - SP") && shows("Clínica Movimento Fisioterapia") && !shows("Laboratório"))
        pick("Campinas - SP", "São Paulo - SP")
        composeRule.waitForText("Laboratório Análise Vida")
        // A new start: a new view model over the same settings.
        assertEquals("São Paulo", newViewModel().uiState.value.selectedCidade?.nome)
    }

    @Test
    fun cityAndCategoryPickersReloadThePartnersKeepingTheOtherFilter() {
        // This cidade_id is Campinas's, the city shown on first load; the added partner has no
        // servicos rows, so any category filter hides it.
        SupabaseStandIn.tables["parceiros"]!!.add(JsonObject(mapOf(
            "id" to "p9", "nome" to "Ótica Sem Serviço", "endereco" to "Rua 1", "telefone" to "19",
            "cidade_id" to "f1000000-0000-4000-8000-000000000002"
        ).mapValues { JsonPrimitive(it.value) }))
        openRede()
        composeRule.waitForText("Ótica Sem Serviço")
        pick("Todas as categorias", "Exames laboratoriais")
        // The category pick reloads the partners; the wait polls up to 15 s for the added partner
        // to go.
        composeRule.waitUntil(15_000) { !shows("Ótica") && shows("Drogaria") }
        assertTrue(shows("Teste de glicemia") && !shows("Medicamentos") && !shows("Clínica Movimento"))
        pick("Campinas - SP", "São Paulo - SP")
        composeRule.waitForText("Hemograma completo")
        // After the city change the Exames laboratoriais filter still applies, now in São Paulo.
        assertTrue(shows("Exames laboratoriais") && !shows("Clínica Odontológica") && !shows("Avaliação fisio"))
        pick("Exames laboratoriais", "Todas as categorias")
        composeRule.waitForText("Clínica Odontológica Sorriso Paulista")
        assertTrue(shows("São Paulo - SP") && shows("Avaliação fisio"))
    }

    @Test
    fun aCityPickedWhileAnotherCityStillLoadsKeepsItsOwnPartners() {
        SupabaseStandIn.tables["cidades"]!!.add(JsonObject(mapOf(
            "id" to "f1000000-0000-4000-8000-000000000003", "nome" to "Jundiaí", "estado" to "SP"
        ).mapValues { JsonPrimitive(it.value) }))
        val vm = newViewModel()
        val cidades = vm.uiState.value.cidades.associateBy { it.nome }
        // The partners table answers slowly; Jundiaí has no partners, so its fetch ends after one
        // request, before the two of São Paulo's.
        SupabaseStandIn.tables["parceiros"] = object : ArrayList<JsonObject>(SupabaseStandIn.tables["parceiros"]!!) {
            override fun iterator(): MutableIterator<JsonObject> = super.iterator().also { Thread.sleep(300) }
        }
        vm.onCidadeSelected(cidades.getValue("São Paulo"))
        vm.onCidadeSelected(cidades.getValue("Jundiaí"))
        // Covers the three slowed reads (900 ms) with room to spare. The later pick must still be
        // selected, with its empty list not replaced by São Paulo's.
        Thread.sleep(1_500)
        awaitUntil { !vm.uiState.value.isLoading }
        assertEquals("Jundiaí", vm.uiState.value.selectedCidade?.nome)
        assertEquals(emptyList<Any>(), vm.uiState.value.parceiros)
    }

    @Test
    fun searchNarrowsByNameAddressAndCategoryIgnoringAccentsAndCase() {
        openRede()
        composeRule.waitForText("Drogaria Bem-Estar")
        val field = composeRule.onNodeWithText("Buscar parceiro, serviço ou categoria")
        // Each triple is a query, a partner it keeps and one it drops: a name in capitals, an
        // address without its accent, and a category without its accent.
        for ((query, kept, dropped) in listOf(
            Triple("MOVIMENTO", "Clínica Movimento", "Drogaria"),
            Triple("glicerio", "Drogaria", "Clínica Movimento"),
            Triple("Farmacia", "Drogaria", "Clínica Movimento")
        )) {
            field.performTextReplacement(query)
            composeRule.waitForText(kept)
            assertTrue(query, !shows(dropped))
        }
        // A query of spaces, which normalizeForSearch turns into an empty string, keeps every
        // partner.
        field.performTextReplacement("  ")
        assertTrue(shows("Drogaria") && shows("Clínica Movimento"))
    }

    /** Answers the oldest pending permission request as the system's dialog does; returns the permissions asked. */
    private fun answerPermissionRequest(grant: Boolean): List<String> {
        val shadow = shadowOf(composeRule.activity)
        val request = shadow.nextStartedActivityForResult.intent
        val names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        // Result codes 0 and -1 are PackageManager's PERMISSION_GRANTED and PERMISSION_DENIED, one
        // per name. Granting on the shadow application first makes later permission checks agree
        // with the answer.
        if (grant) shadowOf(composeRule.activity.application).grantPermissions(*names)
        shadow.receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { if (grant) 0 else -1 }))
        return names.toList()
    }

    @Test
    fun useMyLocationAsksForPermissionThenLooksUpTheCityAndTheStatusClears() {
        openRede()
        composeRule.waitForText("Drogaria Bem-Estar")
        answerPermissionRequest(false) // the notifications, asked at start
        composeRule.onNodeWithText("Usar minha localização").performClick()
        composeRule.waitForIdle()
        assertTrue(answerPermissionRequest(true).contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // Without Google Play services under Robolectric, the device location fails.
        val error = "Não foi possível obter a localização do dispositivo."
        awaitUntil { shows(error) }
        // After 4 100 ms on the main clock the error is gone and Campinas is still the city.
        composeRule.mainClock.advanceTimeBy(4_100)
        assertTrue(!shows(error) && shows("Campinas - SP"))
    }

    @Test
    fun tappingAPartnerOpensTheDialerWithItsPhone() {
        // Blanks the phone of the partner whose tap must start nothing below.
        SupabaseStandIn.tables["parceiros"]!!.replaceAll {
            if (it["telefone"] == JsonPrimitive("1937654321")) JsonObject(it + ("telefone" to JsonPrimitive(" "))) else it
        }
        openRede("28625587887", "CT1001")
        composeRule.waitForText("Drogaria Bem-Estar")
        // Drops intents started before this point, so the null check sees only the tap's effect.
        shadowOf(composeRule.activity).clearNextStartedActivities()
        composeRule.onNodeWithText("Clínica Movimento Fisioterapia").performClick()
        assertNull(shadowOf(composeRule.activity).nextStartedActivity)
        composeRule.onNodeWithText("Drogaria Bem-Estar").performClick()
        val intent = shadowOf(composeRule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals("tel:1932345678", intent.dataString)
    }

    @Test
    fun aFailedLoadShowsTheError() {
        openRede { SupabaseStandIn.stop() }
        composeRule.waitForText("Erro ao carregar dados iniciais")
        SupabaseStandIn.start(TestBackend.port)
    }

    @Test
    fun aFailedPartnerLoadShowsItsErrorUntilAnotherCityLoads() {
        // A partner row without its phone can't be decoded.
        SupabaseStandIn.tables["parceiros"]!!.replaceAll { if (it["telefone"] == JsonPrimitive("1932345678")) JsonObject(it - "telefone") else it }
        openRede()
        composeRule.waitForText("Erro ao buscar parceiros")
        pick("Campinas - SP", "São Paulo - SP")
        composeRule.waitForText("Laboratório Análise Vida")
        assertTrue(!shows("Erro"))
    }

    @Test
    fun searchKeepsOnlyTheMatchingServicesUnlessThePartnerItselfMatches() {
        val vm = newViewModel()
        // uiState is read right after the call with no wait, so the search filters in memory;
        // names and procedures are cut to 8 characters to keep the expectations short.
        fun servicos(query: String): List<Pair<String, List<String>>> {
            vm.onSearchQueryChanged(query)
            return vm.uiState.value.parceiros.map { p -> p.parceiro.nome.take(8) to p.servicos.map { it.procedimento.take(8) } }
        }
        // A query that matches only a service keeps that service alone; fisioterápia matches the
        // partner itself, which then keeps all its services.
        assertEquals(listOf("Drogaria" to listOf("Teste de")), servicos("GLICEMIA"))
        assertEquals(listOf("Clínica " to listOf("Sessão d")), servicos("35%"))
        assertEquals(listOf("Clínica " to listOf("Sessão d", "Avaliaçã")), servicos("fisioterápia"))
    }

    @Test
    fun matchCityByNamePicksTheCityOrSaysTheLocationHasNoPartners() {
        val vm = newViewModel()
        // Curitiba matches no city: Campinas stays selected and the status names the location.
        vm.matchCityByName("Curitiba")
        assertEquals("Campinas", vm.uiState.value.selectedCidade?.nome)
        assertEquals("Sua localização (Curitiba) não possui parceiros cadastrados. Escolha uma cidade na lista.", vm.uiState.value.statusMessage)
        // Matching ignores accents and case, finds a city named inside longer text and accepts
        // part of a name; each pick waits for its partners to load.
        for ((name, cidade) in listOf("SAO PAULO" to "São Paulo", "Município de Campinas" to "Campinas", "paulo" to "São Paulo")) {
            vm.matchCityByName(name)
            awaitUntil { !vm.uiState.value.isLoading }
            assertEquals(name, cidade, vm.uiState.value.selectedCidade?.nome)
        }
        assertEquals("Localização definida: São Paulo - SP", vm.uiState.value.statusMessage)
        assertEquals(listOf("Clínica Odontológica Sorriso Paulista", "Laboratório Análise Vida"), vm.uiState.value.parceiros.map { it.parceiro.nome })
    }

    @Test
    fun normalizeForSearchStripsAccentsCaseAndOuterSpaces() {
        // The tab and spaces are trimmed, Ç and Ã lose their marks and everything is lower-cased,
        // so a string of spaces becomes empty.
        assertEquals("acao sao paulo", "\t AÇÃO São Paulo ".normalizeForSearch())
        assertEquals("", "  ".normalizeForSearch())
    }
}
