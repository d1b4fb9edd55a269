/*
 * Shows the partner network with a city picker, a category picker, a search field and the
 * resulting partner list, all read from RedeAtendimentoViewModel's uiState. City choice can come
 * from a sheet or from the device location: permission results and the location button call
 * requestGpsLocation, and an effect keyed on usesGpsLocation clears the flag and looks up the
 * city. Status messages are cleared by a second effect keyed on the message. The list area shows,
 * in priority order, loading, error, empty, or the partner cards, and tapping a card hands its
 * phone number to the click callback.
 */
package com.example.ui.screens

import android.Manifest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.data.model.ParceiroComServicos
import com.example.ui.viewmodel.RedeAtendimentoViewModel
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberMultiplePermissionsState

/**
 * The view model defaults to the factory-built instance, which is why HomeScreen can call this
 * with no arguments.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalPermissionsApi::class)
@Composable
fun RedeAtendimentoScreen(
    viewModel: RedeAtendimentoViewModel = viewModel(factory = RedeAtendimentoViewModel.Factory)
) {
    // Kept as a State object rather than delegated, so it can be passed to helpers and item
    // content and read through value.
    val uiState = viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Sheet visibility flags are State objects so item content can receive them and reset them.
    val showCidadeSheet = remember { mutableStateOf(false) }
    val showCategoriaSheet = remember { mutableStateOf(false) }

    // Either location permission is enough to find the city.
    val locationPermissions = rememberMultiplePermissionsState(
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    ) { result ->
        if (result.values.any { it }) {
            // Runs after the system permission dialog; granting either permission, even coarse
            // only, starts the GPS request.
            viewModel.requestGpsLocation()
        }
    }

    // Runs once per request: the flag is cleared before the lookup starts.
    LaunchedEffect(uiState.value.usesGpsLocation) {
        if (uiState.value.usesGpsLocation) {
            viewModel.markLocationRequested()
            // Results flow back through view model callbacks: a found city name is matched against
            // known cities, and failures go to onLocationError.
            fetchCityFromLocation(
                context,
                onCityFound = viewModel::matchCityByName,
                onError = viewModel::onLocationError
            )
        }
    }

    val statusMessage = uiState.value.statusMessage
    // Keyed on the message, so each new message restarts the timer and cancels the previous one;
    // it also runs when the message is null.
    LaunchedEffect(statusMessage) {
        clearStatusMessageAfterDelay(viewModel, uiState)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The label falls back to a prompt when no city is selected.
            val cidade = uiState.value.selectedCidade
            OutlinedButton(
                onClick = { showCidadeSheet.value = true },
                modifier = Modifier.weight(1f)
            ) {
                Icon(Icons.Default.Place, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(4.dp))
                Text(
                    text = if (cidade != null) "${cidade.nome} - ${cidade.estado}" else "Selecione a cidade",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            OutlinedButton(
                onClick = { showCategoriaSheet.value = true },
                modifier = Modifier.weight(1f)
            ) {
                // Weight without fill lets the label shrink and ellipsize so the arrow icon always
                // keeps its space.
                Text(
                    text = uiState.value.selectedCategoria?.nome ?: "Todas as categorias",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false)
                )
                Icon(Icons.Default.ArrowDropDown, contentDescription = null)
            }
        }

        // If either permission is already held, the request goes straight to the view model;
        // otherwise the system dialog is shown and its result is handled by the callback above.
        TextButton(
            onClick = {
                if (locationPermissions.permissions.any { it.status.isGranted }) {
                    viewModel.requestGpsLocation()
                } else {
                    locationPermissions.launchMultiplePermissionRequest()
                }
            }
        ) {
            Icon(Icons.Default.LocationOn, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(4.dp))
            Text("Usar minha localização")
        }

        // The status line appears only while a message is set.
        if (statusMessage != null) {
            Text(
                text = statusMessage,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.primary
            )
        }

        // Every keystroke goes to onSearchQueryChanged, and the field shows the query held in
        // uiState.
        OutlinedTextField(
            value = uiState.value.searchQuery,
            onValueChange = viewModel::onSearchQueryChanged,
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Buscar parceiro, serviço ou categoria") },
            leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
            singleLine = true
        )

        val errorMessage = uiState.value.errorMessage
        val parceiros = uiState.value.parceiros
        // Branch order matters: loading hides any error, and an error hides the empty-list
        // message.
        when {
            uiState.value.isLoading -> {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            errorMessage != null -> {
                Text(
                    text = errorMessage,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.error
                )
            }
            parceiros.isEmpty() -> {
                Text(
                    text = "Nenhum parceiro encontrado.",
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keys use each partner's id, which must be unique within the list.
                    items(
                        parceiros.size,
                        key = ParceiroItemKey({ it.parceiro.id }, parceiros),
                        contentType = ParceiroItemContentType(ParceiroNullContentType, parceiros)
                    ) { index ->
                        ParceiroItemContent(parceiros, context).invoke(this, index)
                    }
                }
            }
        }
    }

    // The city sheet lists uiState cities; its item content receives the view model, the state and
    // the sheet flag.
    if (showCidadeSheet.value) {
        ModalBottomSheet(onDismissRequest = { showCidadeSheet.value = false }) {
            Text(
                text = "Selecione a cidade",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )
            val cidades = uiState.value.cidades
            // Cities are read when the sheet composes, so a city list change updates an open
            // sheet.
            LazyColumn(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)) {
                items(
                    cidades.size,
                    key = CidadeItemKey({ it.id }, cidades),
                    contentType = CidadeItemContentType(CidadeNullContentType, cidades)
                ) { index ->
                    CidadeItemContent(cidades, viewModel, uiState, showCidadeSheet).invoke(this, index)
                }
            }
        }
    }

    if (showCategoriaSheet.value) {
        // Closing by swipe or outside tap only hides the sheet and leaves the category unchanged.
        ModalBottomSheet(onDismissRequest = { showCategoriaSheet.value = false }) {
            Text(
                text = "Selecione a categoria",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )
            val categorias = uiState.value.categorias
            LazyColumn(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)) {
                item {
                    // Drawn like a category row; selected when no category is chosen.
                    val isSelected = uiState.value.selectedCategoria == null
                    // Choosing this row hides the sheet and passes null, which clears the category
                    // filter.
                    Surface(
                        onClick = {
                            showCategoriaSheet.value = false
                            viewModel.onCategoriaSelected(null)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = if (isSelected) Color(0xFF00A859).copy(alpha = 0.1f) else Color.Transparent
                    ) {
                        Text(
                            text = "Todas as categorias",
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                            color = if (isSelected) Color(0xFF00A859) else MaterialTheme.colorScheme.onSurface,
                            modifier = Modifier.padding(12.dp)
                        )
                    }
                }
                // Categories follow the fixed "all" row; the content type lambda gives null for
                // every category.
                items(
                    categorias.size,
                    key = CategoriaItemKey({ it.id }, categorias),
                    contentType = CategoriaItemContentType({ null }, categorias)
                ) { index ->
                    CategoriaItemContent(categorias, viewModel, uiState, showCategoriaSheet).invoke(this, index)
                }
            }
        }
    }
}

/**
 * One partner card with name, address, phone and one line per service.
 */
@Composable
fun ParceiroCard(parceiro: ParceiroComServicos, onClick: (String) -> Unit) {
    // The whole card dials the partner's phone.
    Card(
        onClick = { onClick(parceiro.parceiro.telefone) },
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Partner name in bold primary colour as the card heading.
            Text(
                text = parceiro.parceiro.nome,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Default.Place,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.width(4.dp))
                // The address is not truncated, so long addresses wrap.
                Text(
                    text = parceiro.parceiro.endereco,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Default.Phone,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    text = parceiro.parceiro.telefone,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // Each service prints its procedure and discount joined by a dash; a partner without
            // services shows no service lines.
            parceiro.servicos.forEach { servico ->
                Text(
                    text = "${servico.procedimento} — ${servico.desconto}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
        }
    }
}
