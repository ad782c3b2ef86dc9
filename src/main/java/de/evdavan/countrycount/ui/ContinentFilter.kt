/*
 * Keeps countries whose continent is in the selected set; an empty set keeps none.
 */
package de.evdavan.countrycount.ui

import de.evdavan.countrycount.data.Country

/**
 * Filter for continents.
 */
class ContinentFilter(var selectedContinents: Set<String>) : CountryFilter {
    override val id = "continent"
    override val name = "Continent"
    /**
     * Fixed at construction; later reassigning selectedContinents leaves it unchanged.
     */
    override val description = "Filter by continent: ${selectedContinents.sorted().joinToString(", ")}"

    override fun matches(country: Country): Boolean {
        return country.continent in selectedContinents
    }
}
