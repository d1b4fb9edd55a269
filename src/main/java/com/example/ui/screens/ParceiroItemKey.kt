/*
 * Resolves the index to its partner and returns that partner's non-null key.
 */
package com.example.ui.screens

import com.example.data.model.ParceiroComServicos

internal class ParceiroItemKey(
    private val key: (ParceiroComServicos) -> Any,
    private val items: List<ParceiroComServicos>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
