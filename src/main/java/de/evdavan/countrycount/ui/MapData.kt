/*
 * Bundles country outline paths with the viewport they are drawn in.
 */
package de.evdavan.countrycount.ui

data class MapData(
    val paths: List<MapPath>,
    val viewport: Viewport
)
