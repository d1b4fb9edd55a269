package com.example.ui.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.data.model.ParceiroComServicos

private class ParceiroItemContent(
    private val items: List<ParceiroComServicos>,
    private val context: Context
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val parceiro = items[index]
        // Keyed only on context, so every row shares one action that never receives the parceiro
        // shown.
        val onClick = remember(context) {
            ParceiroClickAction(context)
        }
        ParceiroCard(
            parceiro = parceiro,
            onClick = onClick
        )
    }
}
