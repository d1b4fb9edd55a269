/*
 * Lists the legal documents, each with a display title and an address built from a fixed host plus
 * its own path.
 */
package com.example.ui.components

enum class LegalDocumentType(
    val title: String,
    private val path: String
) {
    TERMOS_DE_USO("Termos de Uso", "/termos"),
    POLITICA_PRIVACIDADE("Política de Privacidade", "/privacidade"),
    EXCLUSAO_CONTA("Privacidade e Exclusão de Conta", "/exclusao-de-conta");

    val officialUrl: String
        get() = "https://www.clinora.example$path"
}
