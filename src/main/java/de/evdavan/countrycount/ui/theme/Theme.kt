/*
 * Wraps content in MaterialTheme with no arguments, so every colour, shape and type style is the
 * Material 3 default.
 */
package de.evdavan.countrycount.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * The app's theme: Material 3 with its default colours and type.
 */
@Composable
fun CountryCountTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
