package com.example.ui.screens

import com.example.data.model.ParceiroComServicos

// Default contentType: every item gets a null content type.
internal object ParceiroNullContentType : (ParceiroComServicos) -> Any? {
    /**
     * Every item reports the same null type, so any slot may be reused for any item.
     */
    override fun invoke(item: ParceiroComServicos): Any? = null
}
