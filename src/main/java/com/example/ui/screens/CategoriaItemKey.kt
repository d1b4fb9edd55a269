/*
 * Maps a list index to the key of the category at that index.
 */
package com.example.ui.screens

import com.example.data.model.Categoria

internal class CategoriaItemKey(
    private val key: (Categoria) -> Any,
    private val items: List<Categoria>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
