/*
 * Immutable rectangle given by its minimum corner plus its width and height.
 */
package de.evdavan.countrycount.ui

data class Viewport(val minX: Float, val minY: Float, val width: Float, val height: Float)
