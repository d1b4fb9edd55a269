/*
 * Applies one of two fixed Material 3 color schemes around the given composable content, chosen by
 * the darkTheme flag. Colors that neither scheme sets, such as error and the variant colors, keep
 * the library defaults.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val Blue = Color(0xFF2563EB)
private val Navy = Color(0xFF1E3A8A)
private val Green = Color(0xFF00A859)

private val LightColors = lightColorScheme(
    primary = Blue,
    onPrimary = Color.White,
    secondary = Navy,
    onSecondary = Color.White,
    tertiary = Green,
    onTertiary = Color.White,
    background = Color(0xFFF8FAFC),
    surface = Color.White
)

/**
 * In the dark scheme, Navy is no longer a fill color; it becomes the text color on the lighter
 * blue primary and secondary fills.
 */
private val DarkColors = darkColorScheme(
    primary = Color(0xFF93B4F8),
    onPrimary = Navy,
    secondary = Color(0xFFA9BCF0),
    onSecondary = Navy,
    tertiary = Color(0xFF5CD69A),
    onTertiary = Color(0xFF00391C),
    background = Color(0xFF0F172A),
    surface = Color(0xFF1E293B)
)

@Composable
fun MyApplicationTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = if (darkTheme) DarkColors else LightColors, content = content)
}
