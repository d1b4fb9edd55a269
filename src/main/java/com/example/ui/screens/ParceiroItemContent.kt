/*
 * Draws the partner card at a list index and passes it a DialPhoneHandler as its click handler.
 */
package com.example.ui.screens

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.data.model.ParceiroComServicos

internal class ParceiroItemContent(
    private val items: List<ParceiroComServicos>,
    private val context: Context
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val parceiro = items[index]
        // Keyed only on context, so the partner shown does not cause a new handler; only a new
        // context does.
        val onClick = remember(context) {
            DialPhoneHandler(context)
        }
        ParceiroCard(
            parceiro = parceiro,
            onClick = onClick
        )
    }
}
