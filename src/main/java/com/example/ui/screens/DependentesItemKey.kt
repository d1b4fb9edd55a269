/*
 * Maps a list index to a key by applying the key function to that Dependente.
 */
package com.example.ui.screens

import com.example.data.model.Dependente

internal class DependentesItemKey(
    private val key: (Dependente) -> Any,
    private val items: List<Dependente>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
