/*
 * Turns a per-city key function into an index-based one for lazy list items.
 */
package com.example.ui.screens

import com.example.data.model.Cidade

internal class CidadeItemKey(
    private val key: (Cidade) -> Any,
    private val items: List<Cidade>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
