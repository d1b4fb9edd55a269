/*
 * Builds legal-document addresses from a configured base, apart from officialUrl, and returns null
 * when no link should be offered.
 */
package com.example.ui.components

object LegalWebsiteLinks {
    // While blank, no legal document links are offered.
    private const val APPROVED_BASE_URL = ""

    fun urlFor(type: LegalDocumentType): String? {
        if (APPROVED_BASE_URL.isBlank()) return null
        val path = when (type) {
            LegalDocumentType.TERMOS_DE_USO -> "/termos"
            LegalDocumentType.POLITICA_PRIVACIDADE -> "/privacidade"
            // Account deletion never gets a link, whatever the base.
            LegalDocumentType.EXCLUSAO_CONTA -> return null
        }
        // Trailing slashes are trimmed so the joined address has no double slash before the path.
        val base = APPROVED_BASE_URL.trimEnd('/')
        return base + path
    }
}
