/*
 * Maps a list index to a content type by applying the given function to that Fatura.
 */
package com.example.ui.screens

import com.example.data.model.Fatura

internal class BoletosItemContentType(
    private val contentType: (Fatura) -> Any?,
    private val items: List<Fatura>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
