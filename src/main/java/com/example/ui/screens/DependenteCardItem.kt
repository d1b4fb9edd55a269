package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.data.model.Dependente
import com.example.data.model.Perfil

// List item content: shows the dependent at the given index as a digital card
@Composable
fun LazyItemScope.DependenteCardItem(index: Int, items: List<Any?>, perfil: Perfil) {
    // Throws if the item is null or not a Dependente.
    val dependente = items[index] as Dependente
    // The plan name comes from the profile, not from the dependent.
    DigitalCard(
        dependente.nomeCompleto,
        dependente.cpfCnpj,
        perfil.planoNome,
        false,
        false,
        dependente.parentesco
    )
}
