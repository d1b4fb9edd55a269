package com.example.ui.screens

// Default content type for list items: always null.
internal object BoletosNullContentType : Function1<Any?, Any?> {
    /**
     * Ignores its argument, so every item shares one content type.
     */
    override fun invoke(it: Any?): Any? = null
}
