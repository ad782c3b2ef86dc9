/*
 * Pairs a drawable outline with its country code, which may be null.
 */
package de.evdavan.countrycount.ui

import androidx.compose.ui.graphics.Path

data class MapPath(
    val path: Path,
    val countryCode: String?
)
