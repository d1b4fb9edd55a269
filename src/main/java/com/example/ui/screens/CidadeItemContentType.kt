/*
 * Turns a per-city content type function into an index-based one for lazy list items.
 */
package com.example.ui.screens

import com.example.data.model.Cidade

internal class CidadeItemContentType(
    private val contentType: (Cidade) -> Any?,
    private val items: List<Cidade>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
