/*
 * Resolves the index to its partner and returns that partner's content type, which may be null.
 */
package com.example.ui.screens

import com.example.data.model.ParceiroComServicos

internal class ParceiroItemContentType(
    private val contentType: (ParceiroComServicos) -> Any?,
    private val items: List<ParceiroComServicos>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
