/*
 * Maps a list index to the content type of the category at that index.
 */
package com.example.ui.screens

import com.example.data.model.Categoria

internal class CategoriaItemContentType(
    private val contentType: (Categoria) -> Any?,
    private val items: List<Categoria>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
