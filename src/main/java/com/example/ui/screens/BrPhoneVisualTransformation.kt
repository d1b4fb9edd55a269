/*
 * Masks a phone number for display, keeping only digits, and supplies an offset mapping so the
 * cursor follows the masked text. The formatting loop and both mapping directions branch on more
 * than ten digits, so they must change together.
 */
package com.example.ui.screens

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class BrPhoneVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val trimmed = text.text.filter { it.isDigit() }
        var formatted = ""
        for (i in trimmed.indices) {
            if (i == 0) formatted += "("
            formatted += trimmed[i]
            if (i == 1) formatted += ") "
            // More than ten digits put the hyphen after the seventh digit, e.g. 11987654321
            // becomes "(11) 98765-4321"; otherwise it goes after the sixth.
            if (trimmed.length > 10) {
                if (i == 6) formatted += "-"
            } else {
                if (i == 5) formatted += "-"
            }
        }

        // Maps cursor positions between the raw digits and the masked "(DD) DDDD(D)-DDDD" text.
        val offsetMapping = object : OffsetMapping {
            override fun originalToTransformed(rawOffset: Int): Int {
                // Only the digits before the cursor count, since the other characters are dropped.
                val offset = text.text.take(rawOffset).count { it.isDigit() }
                // One digit ends at position 2, after "(", and two digits end at position 5, after
                // "(DD) ".
                if (offset <= 0) return 0
                if (offset == 1) return 2
                if (offset == 2) return 5
                
                // Three mask characters come before digits ahead of the hyphen and four after it,
                // e.g. with eleven digits an offset of 8 gives 12; larger counts are capped at the
                // mask length.
                if (trimmed.length > 10) {
                    if (offset <= 7) return offset + 3
                    if (offset <= 11) return offset + 4
                    return 15
                } else {
                    if (offset <= 6) return offset + 3
                    if (offset <= 10) return offset + 4
                    return 14
                }
            }

            override fun transformedToOriginal(offset: Int): Int {
                // Positions inside "(" or ") " fall back to the digit count before them, e.g.
                // offset 10 in "(11) 98765-4321" gives 7.
                if (offset <= 1) return 0
                if (offset <= 2) return 1
                if (offset <= 5) return 2
                if (trimmed.length > 10) {
                    if (offset <= 10) return offset - 3
                    if (offset <= 15) return offset - 4
                    return 11
                } else {
                    if (offset <= 9) return offset - 3
                    if (offset <= 14) return offset - 4
                    return 10
                }
            }
        }

        return TransformedText(AnnotatedString(formatted), offsetMapping)
    }
}
