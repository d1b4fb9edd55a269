/*
 * Renders the signed-in home shell: a modal navigation drawer, a top bar whose title follows the
 * current section, and a body that switches among home, invoices, dependents and the partner
 * network. The chosen section is kept in local state, but the section actually shown is derived
 * from it on every recomposition, so a non-titular profile never reaches the invoices or
 * dependents sections. The drawer also opens legal documents, toggles the theme and logs out. For
 * a titular, it leads to a deletion confirmation that calls into HomeViewModel. Open invoices come
 * from AppViewModel, while dependents and the notice come from the profile and HomeViewModel.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalHospital
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.data.model.Dependente
import com.example.data.model.Fatura
import com.example.data.model.Perfil
import com.example.ui.components.AccountDeletionAction
import com.example.ui.components.AccountDeletionConfirmationDialog
import com.example.ui.components.ComunicadoCard
import com.example.ui.components.LegalDocumentType
import com.example.ui.components.LegalViewerDialog
import com.example.ui.viewmodel.AppViewModel
import com.example.ui.viewmodel.HomeViewModel
import kotlinx.coroutines.launch

/**
 * Section identifiers compared by string equality in the drawer, the title and the body switch;
 * any value other than the three below is treated as home.
 */
private const val SECAO_INICIO = "INICIO"
private const val SECAO_FATURAS = "FATURAS"
private const val SECAO_DEPENDENTES = "DEPENDENTES"
private const val SECAO_REDE = "REDE"

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    perfil: Perfil,
    faturasAlertas: List<Fatura>,
    viewModel: HomeViewModel,
    appViewModel: AppViewModel
) {
    // The drawer starts closed on every entry, and only the menu icon or an item click moves it.
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    // Scope for the drawer open and close calls launched from click handlers, which are not
    // themselves coroutines.
    val scope = rememberCoroutineScope()
    val isDarkMode by viewModel.isDarkMode.collectAsState()

    // Holds the section the user picked, not the one rendered; plain remember, so it resets to
    // home on configuration change.
    var secao by remember { mutableStateOf(SECAO_INICIO) }
    // Non-null while a legal document dialog is open; setting it from a drawer item is what shows
    // the dialog below.
    var documentoLegal by remember { mutableStateOf<LegalDocumentType?>(null) }
    // Set only from the legal viewer's confirm action, and read together with isTitular before the
    // deletion dialog is drawn.
    var confirmarExclusao by remember { mutableStateOf(false) }
    // Kept here rather than in the home section, so the dismissal survives a visit to another
    // section.
    var comunicadoDispensado by rememberSaveable { mutableStateOf<String?>(null) }

    // A dependent has no invoices and no dependents management, so those sections fall back to
    // home.
    val secaoAtual = if (!perfil.isTitular && (secao == SECAO_FATURAS || secao == SECAO_DEPENDENTES)) {
        // The stored choice is left untouched, so if the profile later reports titular again, the
        // previously chosen section reappears.
        SECAO_INICIO
    } else {
        secao
    }

    // The title is derived from the effective section, so a dependent who had picked invoices sees
    // the greeting rather than an invoice title.
    val titulo = when (secaoAtual) {
        SECAO_FATURAS -> "Faturas em aberto"
        SECAO_DEPENDENTES -> "Meus dependentes"
        // The greeting keeps only the first word of the trimmed full name: "A B C" gives "Olá, A",
        // a name without spaces is used whole, and a blank name leaves just "Olá, ".
        SECAO_REDE -> "Rede credenciada"
        else -> "Olá, ${perfil.nomeCompleto.trim().substringBefore(' ')}"
    }

    // Each drawer item below launches the close in the scope and changes state in the same click,
    // so the section switches at once while the drawer animates shut.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                // Scrollable so every item stays reachable on short screens or with large fonts.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .padding(vertical = 12.dp)
                ) {
                    Text(
                        "Carteira digital",
                        modifier = Modifier.padding(horizontal = 28.dp, vertical = 16.dp),
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary
                    )
                    // The selected flag is compared against the effective section, so no drawer
                    // item highlights a section that has been forced back to home.
                    NavigationDrawerItem(
                        label = { Text("Início") },
                        selected = secaoAtual == SECAO_INICIO,
                        onClick = {
                            scope.launch { closeDrawer(drawerState) }
                            secao = SECAO_INICIO
                        },
                        icon = { Icon(Icons.Default.Home, contentDescription = null) },
                        modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                    )
                    // The invoices and dependents entries are not drawn for a dependent, which
                    // matches the fallback applied to the effective section.
                    if (perfil.isTitular) {
                        NavigationDrawerItem(
                            label = { Text("Faturas") },
                            selected = secaoAtual == SECAO_FATURAS,
                            onClick = {
                                scope.launch { closeDrawer(drawerState) }
                                secao = SECAO_FATURAS
                            },
                            icon = { Icon(Icons.Default.Receipt, contentDescription = null) },
                            modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                        )
                        NavigationDrawerItem(
                            label = { Text("Dependentes") },
                            selected = secaoAtual == SECAO_DEPENDENTES,
                            onClick = {
                                scope.launch { closeDrawer(drawerState) }
                                secao = SECAO_DEPENDENTES
                            },
                            icon = { Icon(Icons.Default.People, contentDescription = null) },
                            modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                        )
                    }
                    NavigationDrawerItem(
                        label = { Text("Rede de Atendimento") },
                        selected = secaoAtual == SECAO_REDE,
                        onClick = {
                            scope.launch { closeDrawer(drawerState) }
                            secao = SECAO_REDE
                        },
                        icon = { Icon(Icons.Default.LocalHospital, contentDescription = null) },
                        modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                    )

                    // Separates navigation entries from settings and documents.
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 28.dp, vertical = 8.dp))

                    // The switch only shows the current mode; the whole item toggles it.
                    NavigationDrawerItem(
                        label = { Text("Modo escuro") },
                        selected = false,
                        onClick = {
                            scope.launch { closeDrawer(drawerState) }
                            viewModel.toggleTheme()
                        },
                        icon = { Icon(Icons.Default.DarkMode, contentDescription = null) },
                        badge = { Switch(checked = isDarkMode, onCheckedChange = null) },
                        modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                    )
                    // Opens the viewer with the terms; selected is fixed false because documents
                    // are dialogs, not sections.
                    NavigationDrawerItem(
                        label = { Text("Termos de Uso") },
                        selected = false,
                        onClick = {
                            scope.launch { closeDrawer(drawerState) }
                            documentoLegal = LegalDocumentType.TERMOS_DE_USO
                        },
                        icon = { Icon(Icons.Default.Description, contentDescription = null) },
                        modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                    )
                    // Same pattern as the terms item, with the privacy policy as the document
                    // type.
                    NavigationDrawerItem(
                        label = { Text("Política de Privacidade") },
                        selected = false,
                        onClick = {
                            scope.launch { closeDrawer(drawerState) }
                            documentoLegal = LegalDocumentType.POLITICA_PRIVACIDADE
                        },
                        icon = { Icon(Icons.Default.PrivacyTip, contentDescription = null) },
                        modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                    )
                    // Opens the deletion document; whether it offers a confirm action depends on
                    // the titular check when the dialog is built.
                    NavigationDrawerItem(
                        label = { Text("Exclusão de Conta") },
                        selected = false,
                        onClick = {
                            scope.launch { closeDrawer(drawerState) }
                            documentoLegal = LegalDocumentType.EXCLUSAO_CONTA
                        },
                        icon = { Icon(Icons.Default.DeleteForever, contentDescription = null) },
                        modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                    )

                    // Separates logout from the other actions.
                    HorizontalDivider(modifier = Modifier.padding(horizontal = 28.dp, vertical = 8.dp))

                    // Logout is delegated entirely to the view model; this screen changes no local
                    // state for it.
                    NavigationDrawerItem(
                        label = { Text("Sair") },
                        selected = false,
                        onClick = {
                            scope.launch { closeDrawer(drawerState) }
                            viewModel.logout()
                        },
                        icon = { Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = null) },
                        modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
                    )
                }
            }
        }
    ) {
        // The scaffold's inner padding is applied to the body box so section content starts below
        // the top bar.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(titulo) },
                    navigationIcon = {
                        IconButton(onClick = { scope.launch { openDrawer(drawerState) } }) {
                            // The only icon in this screen with a content description; the drawer
                            // icons rely on their text labels.
                            Icon(Icons.Default.Menu, contentDescription = "Menu")
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color(0xFF1E3A8A),
                        titleContentColor = Color.White,
                        navigationIconContentColor = Color.White
                    )
                )
            }
        ) { innerPadding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                // Dispatches on the effective section; the else branch covers home and any
                // unrecognised value.
                when (secaoAtual) {
                    // Invoices read their own flow from AppViewModel instead of the alert list
                    // passed to this screen.
                    SECAO_FATURAS -> FaturasSecao(appViewModel)
                    SECAO_DEPENDENTES -> DependentesSecao(perfil, viewModel)
                    // The partner network screen gets its own view model through its default
                    // parameter.
                    SECAO_REDE -> RedeAtendimentoScreen()
                    else -> InicioSecao(
                        perfil = perfil,
                        faturasAlertas = faturasAlertas,
                        viewModel = viewModel,
                        comunicadoDispensado = comunicadoDispensado,
                        onDismissComunicado = { comunicadoDispensado = it }
                    )
                }
            }
        }
    }

    // Both dialogs are drawn after the drawer, so they appear above it.
    documentoLegal?.let { tipo ->
        // Only a titular may delete the account, so a dependent gets the deletion document
        // without its confirm button.
        val abrirConfirmacao: (() -> Unit)? =
            if (tipo == LegalDocumentType.EXCLUSAO_CONTA && perfil.isTitular) {
                { confirmarExclusao = true }
            } else {
                // A null confirm action makes the viewer show the document without the deletion
                // step.
                null
            }
        // Opening the confirmation does not clear the document type, so the viewer stays composed
        // under the confirmation until it is dismissed itself.
        LegalViewerDialog(
            type = tipo,
            onDismiss = { documentoLegal = null },
            onConfirm = abrirConfirmacao
        )
    }

    // Rechecked against the profile so the confirmation vanishes if the profile stops being
    // titular while it is pending.
    if (confirmarExclusao && perfil.isTitular) {
        // The flag is cleared before excluirConta runs, so the dialog closes whatever the outcome
        // of the deletion request.
        AccountDeletionConfirmationDialog(
            onDismiss = { confirmarExclusao = false },
            onConfirm = { contract ->
                confirmarExclusao = false
                viewModel.excluirConta(contract)
            }
        )
    }
}

/**
 * Home body: an optional notice card, invoice alerts for a titular, the digital card, and for a
 * titular the list of dependents followed by the deletion action.
 */
@Composable
private fun InicioSecao(
    perfil: Perfil,
    faturasAlertas: List<Fatura>,
    viewModel: HomeViewModel,
    comunicadoDispensado: String?,
    onDismissComunicado: (String) -> Unit
) {
    // Collected here, so the notice flow is only observed while the home section is composed.
    val comunicado by viewModel.comunicado.collectAsState()
    // Keyed on Unit, so the refresh loop starts once when home enters composition and is cancelled
    // when another section replaces it.
    LaunchedEffect(Unit) { refreshComunicadoEveryMinute(viewModel) }

    val dependentes = perfil.dependentes
    // Copying the delegated state into a local lets the null check smart-cast it and gives the
    // dismiss lambda a stable value.
    val aviso = comunicado

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Hidden only while its revision equals the dismissed one; a notice with a new revision
        // shows again even after an earlier dismissal.
        if (aviso != null && aviso.revision != comunicadoDispensado) {
            item {
                // Dismissing records the revision upward in HomeScreen, where it is saved across
                // configuration changes and section switches.
                ComunicadoCard(aviso, onDismiss = { onDismissComunicado(aviso.revision) })
            }
        }
        // Invoice alerts are shown only to a titular, even if the caller passes a non-empty list.
        if (perfil.isTitular) {
            // One unkeyed item per invoice, in the order given.
            faturasAlertas.forEach { fatura ->
                item { AlertaFatura(fatura) }
            }
        }
        item {
            // Arguments are positional; the last two are fixed literals for this call.
            DigitalCard(
                perfil.nomeCompleto,
                perfil.cpfCnpj,
                perfil.planoNome,
                perfil.isTitular,
                true,
                null
            )
        }
        if (perfil.isTitular) {
            // The header appears only when there is at least one dependent; with none, the items
            // call below adds nothing.
            if (dependentes.isNotEmpty()) {
                item {
                    Text(
                        "Seus dependentes",
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onBackground
                    )
                }
            }
            // ItemsDefaultBlock is not needed here: NullContentType already serves as the one
            // null-returning content type.
            items(
                count = dependentes.size,
                key = ItemKeyAt({ (it as Dependente).id }, dependentes),
                contentType = ItemContentTypeAt(NullContentType, dependentes)
            ) { index ->
                DependenteCardItem(index, dependentes, perfil)
            }
            item {
                // A second route to excluirConta, separate from the drawer's confirmation dialog,
                // and reached only inside the titular branch.
                AccountDeletionAction { viewModel.excluirConta(it) }
            }
        }
    }
}

/**
 * One warning card per open invoice, showing its due date and amount.
 */
@Composable
private fun AlertaFatura(fatura: Fatura) {
    // Uses the tertiary container colours so alerts stand apart from the digital card.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.tertiaryContainer)
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Default.Warning,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onTertiaryContainer
            )
            Spacer(Modifier.width(10.dp))
            // Date and amount formatting is delegated to the Brazilian-format helpers, and the
            // text wraps if long.
            Text(
                "Fatura com vencimento em ${formatarDataBr(fatura.vencimento)} — ${formatarValorBr(fatura.valor)}",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onTertiaryContainer
            )
        }
    }
}

/**
 * Lists open invoices from AppViewModel, or a centred message when there are none.
 */
@Composable
private fun FaturasSecao(appViewModel: AppViewModel) {
    // Collected inside the section, so the flow is observed only while invoices are shown.
    val faturas by appViewModel.faturasEmAberto.collectAsState()
    // Rebuilt only when a different list instance arrives, so item content always matches the list
    // used for count and keys.
    val faturaContent = remember(faturas) { BoletosItemContent(faturas) }

    // An empty list returns before the lazy list is composed, so the placeholder and the list are
    // never drawn together.
    if (faturas.isEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                "Nenhuma fatura em aberto.",
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onBackground
            )
        }
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Keys come from each invoice's idTitulo, so they must be unique for the list to compose.
        items(
            count = faturas.size,
            key = BoletosItemKey({ it.idTitulo }, faturas),
            contentType = BoletosItemContentType(BoletosNullContentType, faturas)
        ) { index ->
            faturaContent.invoke(this, index)
        }
    }
}

/**
 * A date typed as dd/mm/aaaa is sent as aaaa-mm-dd; anything else is sent as typed.
 */
private fun dataNascimentoParaIso(texto: String): String {
    // Surrounding spaces are removed before matching, and also from the value returned when there
    // is no match.
    val data = texto.trim()
    // Requires exactly two, two and four digits, so "05/03/1990" matches while "5/3/1990" is sent
    // through unchanged.
    val partes = Regex("""(\d{2})/(\d{2})/(\d{4})""").matchEntire(data)?.groupValues ?: return data
    // Groups 1 to 3 are day, month and year, so "05/03/1990" becomes "1990-03-05".
    return "${partes[3]}-${partes[2]}-${partes[1]}"
}

/**
 * Shows the titular's dependents and a form that submits a new one to HomeViewModel.
 */
@Composable
private fun DependentesSecao(perfil: Perfil, viewModel: HomeViewModel) {
    val dependentes = perfil.dependentes
    // Rebuilt when either the dependents list or the view model instance changes.
    val dependenteContent = remember(dependentes, viewModel) { DependentesItemContent(dependentes, viewModel) }

    // Form fields use rememberSaveable, so typed text survives a configuration change while this
    // section stays composed.
    var nome by rememberSaveable { mutableStateOf("") }
    var cpf by rememberSaveable { mutableStateOf("") }
    var dataNascimento by rememberSaveable { mutableStateOf("") }
    var parentesco by rememberSaveable { mutableStateOf("") }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // With no dependents a message is shown, but the form below is still offered.
        if (dependentes.isEmpty()) {
            item {
                Text(
                    "Nenhum dependente cadastrado.",
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onBackground
                )
            }
        }
        // Keys come from dependent ids, so the same uniqueness rule as on the home list applies.
        items(
            count = dependentes.size,
            key = DependentesItemKey({ it.id }, dependentes),
            contentType = DependentesItemContentType(DependentesNullContentType, dependentes)
        ) { index ->
            dependenteContent.invoke(this, index)
        }
        // The form is one lazy item so it scrolls together with the list above it.
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    "Novo dependente",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onBackground
                )
                // The name is trimmed only when submitted, not while typing.
                OutlinedTextField(
                    value = nome,
                    onValueChange = { nome = it },
                    label = { Text("Nome completo") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // Only digits are kept, capped at 11: pasting "123.456.789-0123" stores
                // "12345678901".
                OutlinedTextField(
                    value = cpf,
                    onValueChange = { cpf = it.filter { c -> c.isDigit() }.take(11) },
                    label = { Text("CPF") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth()
                )
                // Free text; it is converted to ISO form only on submit, and only when it matches
                // dd/mm/aaaa.
                OutlinedTextField(
                    value = dataNascimento,
                    onValueChange = { dataNascimento = it },
                    label = { Text("Data de nascimento") },
                    placeholder = { Text("dd/mm/aaaa") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // The 30-character rule is checked when adding, and its message comes back as a
                // snackbar.
                OutlinedTextField(
                    value = parentesco,
                    onValueChange = { parentesco = it },
                    label = { Text("Parentesco") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // The empty id is passed as is; the fields are cleared straight after the call,
                // whatever the result of adding.
                Button(
                    onClick = {
                        viewModel.adicionarDependente(
                            Dependente(
                                id = "",
                                cpfCnpj = cpf,
                                nomeCompleto = nome.trim(),
                                dataNascimento = dataNascimentoParaIso(dataNascimento),
                                parentesco = parentesco
                            )
                        )
                        nome = ""
                        cpf = ""
                        dataNascimento = ""
                        parentesco = ""
                    },
                    enabled = nome.isNotBlank() && cpf.isNotBlank() &&
                        dataNascimento.isNotBlank() && parentesco.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00A859), contentColor = Color.White)
                ) {
                    // Button label; the click handler above does all the work.
                    Text("Adicionar")
                }
            }
        }
    }
}
