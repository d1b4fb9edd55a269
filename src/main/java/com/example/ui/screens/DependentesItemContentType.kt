/*
 * Maps a list index to a content type by applying the given function to that Dependente.
 */
package com.example.ui.screens

import com.example.data.model.Dependente

internal class DependentesItemContentType(
    private val contentType: (Dependente) -> Any?,
    private val items: List<Dependente>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
