/*
 * Builds an accent-free, case-insensitive search key from a string.
 */
package com.example.data.model

fun String.normalizeForSearch(): String {
    // NFD splits "é" into "e" plus a combining mark, which the regex then strips.
    val normalized = java.text.Normalizer.normalize(this, java.text.Normalizer.Form.NFD)
    val pattern = "\\p{InCombiningDiacriticalMarks}+".toRegex()
    return pattern.replace(normalized, "").trim().lowercase()
}
