package de.evdavan.countrycount.ui

// Data class to hold continent statistics
private data class ContinentStat(
    val name: String,
    val percentage: Float,
    val visited: Int,
    val total: Int,
)
