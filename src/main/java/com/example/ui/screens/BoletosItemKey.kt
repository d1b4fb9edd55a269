/*
 * Maps a list index to a key by applying the key function to that Fatura.
 */
package com.example.ui.screens

import com.example.data.model.Fatura

internal class BoletosItemKey(
    private val key: (Fatura) -> Any,
    private val items: List<Fatura>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
