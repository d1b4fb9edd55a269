package com.example.ui.screens

import com.example.data.model.Cidade

// Default contentType: every item gets a null content type.
internal object CidadeNullContentType : (Cidade) -> Any? {
    /**
     * Every item reports the same null type, so any slot may be reused for any item.
     */
    override fun invoke(item: Cidade): Any? = null
}
